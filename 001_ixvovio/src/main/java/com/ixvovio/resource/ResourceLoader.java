package com.ixvovio.resource;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.GameTables;
import com.ixvovio.wnet.SessionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * 游戏资源记录库处理器
 */
public class ResourceLoader implements Runnable {
	// 文件后缀名，下标为资源类型，1为图片
	public static final String[] EXTENSIONS = { null, ".png", ".mid", ".str",
			null, ".dat", ".plt" };

	/*
	 * resourceFlags中每个字节由以下标志位组成：<br>
	 * 0x01：资源从RMS读取，不存在时需要下载<br>
	 * 0x02：资源从Jar读取<br>
	 * 0x04：需要在初始化时加载<br>
	 * 0x08：已经加载进入内存<br>
	 * 0x10：RMS中已有该资源的记录<br>
	 */

	Object[][] resources;
	RecordStore[] stores;

	/** 数组中每一个元素与具体类型的资源个数相对应 */
	static final int[] resourceCounts = GameTables.ranges;

	static final byte[] resourceFlags = GameTables.levels;

	/** 数组中每一个元素与具体类型的资源的当前偏移相对应 */
	int[] resourceOffsets;

	// 已经载入的资源数
	int loadedCount = 0;

	// 下载尝试次数
	int retryCount = 0;

	// 进度条
	Gauge progressBar;

	String storedName = null;

	String storedToken = null;

	GameMIDlet midlet;

	// 会话信息
	SessionInfo network = null;

	static final byte[] zeroRecord = { 0 };

	// 读取Jar资源用的缓冲区
	private byte[] buffer = null;

	public String statusText = null;

	// 用于读取Jar资源的类
	private static Class ownerClass;

	public ResourceLoader(GameMIDlet midlet, SessionInfo network) {
		this.midlet = midlet;
		this.network = network;
		ownerClass = getClass();
	}

	/**
	 * 检测本地游戏资源记录库是否可用
	 * 
	 * @return 0:成功 2:IO错误 3:RMS错误 4:存储空间不足 6:其它错误
	 */
	public int verifyStore() {
		boolean failed = false;
		RecordStore secStore = null;
		byte loaded = 0;

		byte[] login = null;
		try {
			try {
				secStore = RecordStore.openRecordStore("sec", false);
			} catch (RecordStoreException e) {
				failed = true;
			}
			// phase 1: 检查游戏存储的完整性
			if (failed) {
				// 1.1保存当前时间
				long dateInfo = System.currentTimeMillis();
				secStore = RecordStore.openRecordStore("sec", true);
				ByteArrayOutputStream bout = new ByteArrayOutputStream(8);
				DataOutputStream dout = new DataOutputStream(bout);
				dout.writeLong(dateInfo);
				dout.close();
				login = bout.toByteArray();
				secStore.addRecord(login, 0, login.length);
				// 1.2保存game loaded标记
				login[0] = 0;
				secStore.addRecord(login, 0, 1);
				// 1.3保存两条空记录
				byte[] bytes = "".getBytes();
				// save the storedName
				secStore.addRecord(bytes, 0, bytes.length);
				// save the storedToken
				secStore.addRecord(bytes, 0, bytes.length);

			} else {
				byte[] code = secStore.getRecord(1);
				ByteArrayInputStream bin = new ByteArrayInputStream(code);
				DataInputStream din = new DataInputStream(bin);
				din.readLong();
				// 2
				loaded = secStore.getRecord(2)[0];
				// 3
				byte[] bytes = secStore.getRecord(3);
				if (bytes != null) {
					storedName = new String(bytes);
				}
				// 4
				login = secStore.getRecord(4);
				if (login != null) {
					storedToken = new String(login);
				}
			}
			if (loaded == 0) {
				// 设置game loaded标记
				if (login == null) {
					login = new byte[1];
				}
				login[0] = (byte) 1;
				secStore.setRecord(2, login, 0, 1);
			}
			return 0;
		} catch (RecordStoreFullException e) {
			return 4;
		} catch (RecordStoreException e) {
			return 3;
		} catch (IOException ex) {
			return 2;
		} catch (Exception ex) {
			return 6;
		} finally {
			closeStore(secStore);
		}
	}

	public void startLoading() {
		new Thread(this).start();
	}

	/**
	 * 加载全部游戏资源。
	 * 
	 * @throws IOException
	 * @throws RecordStoreException
	 */
	private void loadAll() throws IOException, RecordStoreException {
		int typeCount = resourceCounts.length;
		int totalCount = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream(64);

		resources = new Object[typeCount][];
		stores = new RecordStore[typeCount];
		resourceOffsets = new int[typeCount];

		for (int i = 1; i < typeCount; i++) {
			int count = resourceCounts[i];
			if (count > 0) {
				resources[i] = new Object[resourceCounts[i]];
			}
			resourceOffsets[i] = totalCount;
			stores[i] = null;
			totalCount += count;
		}

		// 索引0保存资源总数
		resourceOffsets[0] = totalCount;

		// 这里记录初始化游戏的资源
		progressBar = new Gauge(null, false, totalCount, 0);
		// 显示进度条
		midlet.showProgress("Initializing game", null, progressBar);

		try {
			/** 需要下载的资源个数 */
			int count0 = 0;

			/** 这次下载后的本地可用资源个数 */
			int count1;

			int offset = 0;
			retryCount = 0;

			for (int i = 1; i < typeCount; i++) {
				int count = resourceCounts[i];

				if (count < 1) {
					continue;
				}

				// 标记RMS中已有记录的资源
				markStoredRecords(i);

				// 从RMS或者Jar加载资源到内存
				while (retryCount < 3) {
					// phase 2: load resources from local rms
					count0 = 0;
					count1 = 0;
					for (int j = 0; j < count; j++) {
						byte flag = resourceFlags[offset + j];
						if ((flag & 1) != 0) {
							// 显然，不会有i = 0的情况
							if ((flag & 0x10) == 0) {
								// mark需要下载的资源id
								bout.write(0);
								bout.write(i);
								bout.write(j);
								bout.write(j);
								count0++;
							} else if (((flag & 4) != 0)
									&& ((flag & 8) == 0)) {
								// 还没有被装载到内存
								loadResource(i, j);
								// 更新载入进度条
								progressBar.setValue(++loadedCount);
								// 每加载一个资源就暂停一下，让出CPU时间
								Thread.yield();
							}
						} else if (((flag & 2) != 0) && ((flag & 4) != 0)
								&& ((flag & 8) == 0)) {
							loadResource(i, j);
							// 更新载入进度条
							progressBar.setValue(++loadedCount);
							// 每加载一个资源就暂停一下，让出CPU时间
							Thread.yield();
						}
					}

					if (bout.size() > 0) {
						// 下载缺失的资源
						count1 = flushChunk(i, bout.toByteArray());
					}
					bout.reset();
					System.gc();

					// 如果下载到的资源少于需要的个数，重新尝试
					if (count1 >= count0) {
						break;
					}
				}
				offset += count;
			}
			progressBar = null;
		} finally {
			// 关闭所有打开的记录库
			if (stores != null) {
				int size = stores.length;
				for (int i = 1; i < size; i++) {
					closeStore(stores[i]);
				}
			}
			stores = null;
		}
	}

	/**
	 * 下载缺失的资源，这里不做任何下载。
	 * 
	 * @param typeID
	 * @param missingIDs
	 * @return 读取到的资源个数
	 * @throws IOException
	 * @throws RecordStoreException
	 */
	int flushChunk(int typeID, byte[] missingIDs) throws IOException,
			RecordStoreException {
		int count1 = 0;
		return count1;
	}

	/**
	 * 根据ID获取对应的图像
	 * 
	 * @param id
	 * @return 加载失败时为null
	 */
	public Image getImage(int id) {
		if (resources[1][id] == null) {
			loadResource(1, id);
		}
		return (Image) resources[1][id];
	}

	/**
	 * 根据资源类型和索引加载资源，出错时忽略。
	 * 
	 * @param typeID
	 * @param id
	 */
	public void loadResource(int typeID, int id) {
		try {
			int offset = resourceOffsets[typeID];
			byte flag = resourceFlags[offset + id];
			if ((flag & 8) != 0) {
				return;
			}
			if ((flag & 1) != 0) {
				// 从RMS中读取
				loadFromStore(typeID, id);
			} else if ((flag & 2) != 0) {
				// 从Jar中读取
				StringBuffer sb = new StringBuffer(8);
				sb.append('/');
				sb.append(id);
				sb.append(EXTENSIONS[typeID]);
				// 类型3不在这里加载
				switch (typeID) {
				case 1:
					resources[1][id] = Image.createImage(sb.toString());
					break;
				case 3:
					break;
				default:
					byte[] localBuffer = buffer;
					if (localBuffer == null) {
						localBuffer = new byte[8192];
					}

					int j = readStreamInto(sb.toString(), localBuffer);
					byte[] data = new byte[j];

					System.arraycopy(localBuffer, 0, data, 0, j);
					resources[typeID][id] = data;
					break;
				}
			} else {
				throw new IOException(new StringBuffer().append("err res:")
						.append(typeID).append(",").append(id).toString());
			}

			// 标记为已加载进入内存
			resourceFlags[offset + id] |= 8;

			// 加载完0号图片后显示带图片的进度界面
			if (typeID == 1 && id == 0) {
				showProgress("Initializing game");
			}

		} catch (Exception ex) {
			// 忽略加载错误
		}
	}

	/**
	 * 将Jar中的资源读入缓冲区
	 * 
	 * @param string
	 * @param buffer
	 * @return 读取的字节数
	 * @throws java.io.IOException
	 */
	public static int readStreamInto(String string, byte[] buffer)
			throws IOException {
		InputStream is = ownerClass.getResourceAsStream(string);
		DataInputStream dis = new DataInputStream(is);

		int bytesRead = 0;

		int lenToBeRead = buffer.length;

		// 循环读取直到流结束或缓冲区已满
		while (true) {
			int result = dis
					.read(buffer, bytesRead, lenToBeRead - bytesRead);

			if (result < 1)
				break;

			bytesRead += result;
		}
		is.close();
		return bytesRead;
	}

	private void showProgress(String status) {
		progressBar = new Gauge(null, false, resourceOffsets[0], loadedCount);
		midlet.showProgress(status, (Image) resources[1][0],
				progressBar);
	}

	/**
	 * 记录大小大于1的资源标记为RMS中已有记录
	 */
	void markStoredRecords(int typeID) throws RecordStoreException {
		byte[] data = null;
		String storeName = storeName(typeID);
		// 打开或创建本地游戏资源记录库
		if (stores[typeID] == null) {
			stores[typeID] = RecordStore.openRecordStore(storeName, true);
		}
		RecordStore store = stores[typeID];
		int size = store.getNumRecords();
		int offset = resourceOffsets[typeID];

		for (int i = 0; i < size; i++) {
			if (store.getRecordSize(i + 1) > 1) {
				// 标记已经从服务器下载完毕
				resourceFlags[offset + i] |= 0x10;
			}
		}
	}

	/**
	 * 从RMS读取一个资源，失败时清空该记录
	 * 
	 * @param typeID
	 * @param id
	 */
	void loadFromStore(int typeID, int id) throws RecordStoreException,
			IOException, Exception {
		RecordStore store = null;
		try {
			String storeName = storeName(typeID);
			store = RecordStore.openRecordStore(storeName, false);
			byte[] data = store.getRecord(id + 1);
			switch (typeID) {
			case 1:
				resources[typeID][id] = Image.createImage(data, 0, data.length);
				break;
			case 3:
				break;
			default:
				resources[typeID][id] = data;
				break;
			}
		} catch (Exception e) {
			// 这个资源有问题，先重置本地记录。
			if (store != null) {
				store.setRecord(id + 1, zeroRecord, 0, 1);
			}
			throw e;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	String storeName(int typeID) {
		return new StringBuffer().append("res").append(typeID).toString();
	}

	public void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	public void run() {
		try {
			int worldStatus = verifyStore();

			switch (worldStatus) {
			case 0:
			case 5:
				// initialize or update the rms first
				loadAll();
				break;
			// 存储空间不足时提示错误
			case 4:
				midlet.showError(
						"There is not enough free memory to run the game."
								+ "Please remove some applications and try again.");
				break;
			}

			midlet.onLoadComplete(worldStatus, null);
		} catch (Exception ex) {
			midlet.showError("There is not enough free memory to run the game."
					+ "Please remove some applications and try again.");
			midlet.onLoadComplete(2, null);
		}
	}
}
