/*
 * Holds one vote option: an image URI, its text and a file id, each settable after construction.
 */
package com.eltelix.edu.teacher.main;

public class VoteOption {
    private String imgUri;
    private String optionText;
    private String fileId;

    /**
     * The "" defaults are overwritten straight away, so a null argument leaves that field null.
     */
    public VoteOption(String uri, String optionText, String fileId) {
        this.imgUri = "";
        this.optionText = "";
        this.fileId = "";
        this.imgUri = uri;
        this.optionText = optionText;
        this.fileId = fileId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
