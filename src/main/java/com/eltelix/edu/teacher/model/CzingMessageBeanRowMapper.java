/*
 * Rebuilds a chat message bean from one row of the message history table, as the SQLiteTemplate
 * row callback. Plain columns are copied into the bean as they are, and three are decoded. The
 * type column decides whether the local user sent the message, and the stored type name is turned
 * back into a Smack Message.Type. A nonzero extension type pulls a second group of file columns
 * into a FileBean attached to the message.
 */
package com.eltelix.edu.teacher.model;

import android.database.Cursor;

import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.db.SQLiteTemplate;

import org.jivesoftware.smack.packet.Message;

public class CzingMessageBeanRowMapper implements SQLiteTemplate.RowMapper<CzingMessageBean> {

	@Override
	public CzingMessageBean mapRow(Cursor cursor, int index) {
		int _idIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums._id);
		int msgIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgId);
		int fromIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fromId);
		int fromNickIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fromNick);
		int msgOwnerIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgOwner);
		int msgBodyIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgBody);
		int msgTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgType);
		int extTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extType);
		int typeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.type);
		int cdateIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.cdate);
		int extensionIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extension);
		int isSuccessIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.isSuccess);

		String _idString = cursor.getString(_idIndex);
		String msgIdString = cursor.getString(msgIdIndex);
		String fromIdString = cursor.getString(fromIdIndex);
		String fromNickString = cursor.getString(fromNickIndex);
		String msgOwnerString = cursor.getString(msgOwnerIndex);
		String msgBodyString = cursor.getString(msgBodyIndex);
		String msgTypeString = cursor.getString(msgTypeIndex);
		int extTypeInt = cursor.getInt(extTypeIndex);
		String tyepString = cursor.getString(typeIndex);
		String cdateString = cursor.getString(cdateIndex);
		String extensionString = cursor.getString(extensionIndex);
		int isSuccessInt = cursor.getInt(isSuccessIndex);

		CzingMessageBean cmb = new CzingMessageBean();
		cmb.set_id(_idString);
		cmb.setMessageId(msgIdString);
		cmb.setFrom(fromIdString);


		cmb.setFromNick(fromNickString);
		// The owner column fills both resource and recipient, so the two always hold the same
		// value.
		cmb.setResouce(msgOwnerString);
		cmb.setTo(msgOwnerString);
		cmb.setMessage(msgBodyString);
		cmb.setReceiveTime(cdateString);
		cmb.setExtType(extTypeInt);

		// Any nonzero stored value counts as success, and 0 counts as failure.
		cmb.setIsSuccess(isSuccessInt != 0);

		// Only the exact text 0 marks the message as sent by the local user; any other value, such
		// as 1, marks it as received.
		if(tyepString.equals("0")){
			cmb.setMySend(true);
		}else{
			cmb.setMySend(false);
		}
		//设置消息类型
		if(msgTypeString.equals(Message.Type.chat.name())){
			// Stored names are compared with the Smack enum names chat, groupchat and error; any
			// other text, including normal or an unknown name, falls to Message.Type.normal in the
			// last branch.
			cmb.setType(Message.Type.chat);
		}else if(msgTypeString.equals(Message.Type.groupchat.name())){
			cmb.setType(Message.Type.groupchat);
		}else if(msgTypeString.equals(Message.Type.error.name())){
			cmb.setType(Message.Type.error);
		}else{
			cmb.setType(Message.Type.normal);
		}
		//设置消息拓展
		cmb.setExtension(extensionString);
		//设置文件 的特有消息
		if(extTypeInt!=0){
			// File columns are read only when extType is nonzero, and a row with extType 0 gets no
			// FileBean from this mapper. Example: a row with type 1, msgType groupchat and extType
			// 0 maps to a received group chat message without file data.
			int fileSizeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileSize);
			int fileNameIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileName);
			int severPathIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.severPath);
			int localPathIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.localPath);
			int fileProgressIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileProgress);
			int fileStatusIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileStatus);
			int fileIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileId);
			int fileMD5Index = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileMD5);
			int fileTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileType);
			int secondsIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.seconds);
			int isAutoIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.isAuto);

			String fileSizeString = cursor.getString(fileSizeIndex);
			String fileNameString = cursor.getString(fileNameIndex);
			String severPathString = cursor.getString(severPathIndex);
			String localPathString =cursor.getString(localPathIndex) ;
			String fileProgressString = cursor.getString(fileProgressIndex);
			String fileStatusString = cursor.getString(fileStatusIndex);
			String fileIdString = cursor.getString(fileIdIndex);
			String fileMD5String = cursor.getString(fileMD5Index);
			int fileTypeInt = cursor.getInt(fileTypeIndex);
			String secondsString = cursor.getString(secondsIndex);
			int isAuto = cursor.getInt(isAutoIndex);
			FileBean fileBean = new FileBean();
			fileBean.setFileName(fileNameString);
			fileBean.setFileSize(fileSizeString);
			fileBean.setServerPath(severPathString);
			fileBean.setLocalPath(localPathString);
			// Progress and status are stored as text and parsed with Integer.valueOf, which throws
			// NumberFormatException for null or non-numeric text and so stops the mapping of this
			// row.
			fileBean.setFileProgress(Integer.valueOf(fileProgressString));
			fileBean.setFileStatus(Integer.valueOf(fileStatusString));
			fileBean.setFileId(fileIdString);
			fileBean.setFileMD5(fileMD5String);
			fileBean.setSeconds(secondsString);
			fileBean.setFileType(fileTypeInt);
			fileBean.setIsAuto(isAuto);
			cmb.setFileBean(fileBean);
		}

		return cmb;
	}
}
