// Stand-in for Tencent GCloudVoice's notify interface: the engine's results, delivered in Poll().
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
	void OnJoinRoom(int code, String roomName, int memberID);
	void OnQuitRoom(int code, String roomName);
	void OnRoleChanged(int code, String roomName, int memberID, int role);
	void OnStatusUpdate(int status, String roomName, int memberID);
	void OnStreamSpeechToText(int code, int errorCode, String result);
	void OnMemberVoice(int[] members, int count);
	void OnUploadFile(int code, String filePath, String fileID);
	void OnDownloadFile(int code, String filePath, String fileID);
	void OnPlayRecordedFile(int code, String filePath);
	void OnApplyMessageKey(int code);
	void OnSpeechToText(int code, String fileID, String result);
	void OnRecording(char[] data, int length);
}
