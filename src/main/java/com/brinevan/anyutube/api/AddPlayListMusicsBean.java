/*
 * Holds one link between a playlist and a music entry as four int fields with getters and setters;
 * nothing is validated.
 */
package com.brinevan.anyutube.api;

public class AddPlayListMusicsBean {
	/**
	 * Ints default to 0, so an id that was never set reads as 0 rather than null.
	 */
	private int localPlayListId;
	private int localPlayListMusicId;
	private int playlistMusicId;
	private int MusicId;
	public int getPlaylistMusicId() {
		return playlistMusicId;
	}
	public void setPlaylistMusicId(int playlistMusicId) {
		this.playlistMusicId = playlistMusicId;
	}
	public int getLocalPlayListId() {
		return localPlayListId;
	}
	public void setLocalPlayListId(int localPlayListId) {
		this.localPlayListId = localPlayListId;
	}
	public int getLocalPlayListMusicId() {
		return localPlayListMusicId;
	}
	public void setLocalPlayListMusicId(int localPlayListMusicId) {
		this.localPlayListMusicId = localPlayListMusicId;
	}
	public int getMusicId() {
		return MusicId;
	}
	public void setMusicId(int musicId) {
		MusicId = musicId;
	}
	
	
}
