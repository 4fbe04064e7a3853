/*
 * Holds one online session's settings as given to the constructor, plus a random seed drawn per
 * instance; the shown methods never read or change these private fields.
 */
package com.ixvovio.wnet;

import com.ixvovio.util.RandomUtil;

/**
 * 联机会话信息
 */
public class SessionInfo {
	private volatile int seed = RandomUtil.randomInt(Integer.MAX_VALUE);

	private byte kind;

	private byte level;

	private byte mode;

	private int count;

	private byte slot;

	private int port;

	private String host;

	private String name;

	/**
	 * sessionType is accepted but not stored.
	 */
	public SessionInfo(int sessionType, byte levelType, byte level,
			byte mode, int turnOrClientNo, byte slot, int port, String host,
			String playerName) {
		this.kind = levelType;
		this.level = level;

		this.mode = mode;
		this.count = turnOrClientNo;

		this.slot = slot;
		this.port = port;
		this.host = host;
		this.name = playerName;
	}

	/** 关闭会话；本会话不持有任何连接 */
	public void close() {
	}
}
