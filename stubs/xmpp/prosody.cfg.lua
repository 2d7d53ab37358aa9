-- Stands in for the app's XMPP server: prosody config template, filled in by start.sh (@HOST@ @PORT@ @DOMAIN@ @DATA@).
run_as_root = true
data_path = "@DATA@/data"
interfaces = { "@HOST@" }
c2s_ports = { @PORT@ }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "private"; "vcard_legacy" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
storage = "internal"
log = { info = "@DATA@/prosody.log"; error = "@DATA@/prosody.err" }

VirtualHost "@DOMAIN@"

Component "conference.@DOMAIN@" "muc"
    restrict_room_creation = false
    muc_room_default_persistent = true
    muc_room_default_public = true
    muc_room_default_members_only = false
