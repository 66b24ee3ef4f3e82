/*
 * A stored record of a coin balance, two one-time flags and an unlock window given as a start
 * timestamp and a duration, exposed through plain getters and setters.
 */
package com.brasario.db.models;

import com.orm.SugarRecord;

public class DBTubeCoin extends SugarRecord
{
	private int balance;
	private boolean hasSharedtoFriends;
	private boolean hasSetAsDefault;
	/**
	 * Nothing here combines unlockedTimestamp and unlockDuration; this class computes no expiry.
	 */
	private long unlockedTimestamp;
	private long unlockDuration;
	public int getBalance() {
		return balance;
	}
	public long getUnlockDuration() {
		return unlockDuration;
	}
	public long getUnlockedTimestamp() {
		return unlockedTimestamp;
	}
	public boolean hasSetAsDefault() {
		return hasSetAsDefault;
	}
	public boolean hasSharedtoFriends() {
		return hasSharedtoFriends;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public void setHasSetAsDefault(boolean hasSetAsDefault) {
		this.hasSetAsDefault = hasSetAsDefault;
	}
	public void setHasSharedtoFriends(boolean hasSharedtoFriends) {
		this.hasSharedtoFriends = hasSharedtoFriends;
	}
	public void setUnlockDuration(long unlockDuration) {
		this.unlockDuration = unlockDuration;
	}
	public void setUnlockedTimestamp(long unlockedTimestamp) {
		this.unlockedTimestamp = unlockedTimestamp;
	}




}
