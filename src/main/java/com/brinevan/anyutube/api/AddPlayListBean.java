/*
 * Holds one playlist record as plain mutable fields, each with a getter and setter. Values are
 * stored and returned as given, with no checks, so nulls and empty strings pass through unchanged.
 */
package com.brinevan.anyutube.api;

public class AddPlayListBean {
	private String PlaylistName;
	private String PlaylistId;
	/**
	 * Kept as a String and never parsed, so its format is whatever the caller sets.
	 */
	private String Createtime;
	private int localId;
	
	public String getPlaylistName() {
		return PlaylistName;
	}
	public void setPlaylistName(String playlistName) {
		PlaylistName = playlistName;
	}
	public String getPlaylistId() {
		return PlaylistId;
	}
	public void setPlaylistId(String playlistId) {
		PlaylistId = playlistId;
	}
	public String getCreatetime() {
		return Createtime;
	}
	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}
	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	
	
}
