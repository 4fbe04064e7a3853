/*
 * Loads a game's resources, grouped by type number, into an in-memory cache on a background thread
 * while a progress gauge runs, then serves them on demand. The constructor lays every type's
 * per-resource flag bytes end to end in one array. For a GameMIDlet owner, run first checks or
 * creates the "sec" record store; it then preloads flagged entries through loadAllResources and
 * reports a result code to the owning midlet. Getters load missing entries lazily, either from the
 * jar or from a per-type record store named "res" plus the type number.
 */
package com.ixvovio.resource;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.GameMIDletRBT;
import com.ixvovio.wnet.SessionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class ResourceLoader implements Runnable
{
	/**
	 * Indexed by resource type; loadResource appends the entry to "/" plus the resource index, so
	 * type 2, resource 7 is read from "/7.mid".
	 */
	public static final String[] fileExtensions = {null, ".png", ".mid", ".str", null, ".dat", ".plt", ".gtf", ".mmf"};
	/**
	 * Indexed [type][resource]; each slot holds an Image or a byte array, or null until the entry
	 * is loaded.
	 */
	Object[][] resources;		//缓存
	RecordStore[] recordStores;

	final int[] resourceCounts;		//资源数
	/**
	 * One byte per resource across all types: 1 record store, 2 jar file, 4 preload, 8 loaded,
	 * 0x10 valid record present, 0x20 keep raw bytes.
	 */
	final byte[] resourceFlags;		//资源状态
	/**
	 * Start of each type's block in resourceFlags; entry 0 instead holds the total count, which
	 * becomes the gauge's maximum.
	 */
	int[] resourceOffsets;			//资源位置
	int loadedCount = 0;
	int loadPhase = 0;
	Gauge progressGauge = null;
	String title = null;
	String errorText = null;

	String storedName = null;

	String storedToken = null;

	GameMIDlet midlet;
	GameMIDletRBT midletRBT;
	SessionInfo network = null;
	static final byte[] zeroByte = new byte[]{0};	// 用于删除资源记录
	private byte[] readBuffer = null;	//加载指定资源字节
	public String message = null;
	private static Class ownerClass;

	public ResourceLoader(GameMIDlet midlet, SessionInfo network, int[] counts, byte[] flags) {
		this(network, counts, flags);
		this.midlet = midlet;
		title = "Initializing game";
	}

	public ResourceLoader(GameMIDletRBT _midlet,SessionInfo net, int[] counts, byte[] flags)
	{
		this(net, counts, flags);
		midletRBT = _midlet;
		title = "Initializing...";
	}

	/**
	 * Type 0 is skipped; for counts {0, 3, 2} the offsets become {5, 0, 3}, so type 2's flags
	 * start at index 3.
	 */
	private ResourceLoader(SessionInfo net, int[] counts, byte[] flags)
	{
		resourceCounts = counts;
		resourceFlags = flags;
		network = net;
		ownerClass = getClass();
		int len = resourceCounts.length;
		int pos = 0;
		resources = new Object[len][];
		recordStores = new RecordStore[len];
		resourceOffsets = new int[len];		// 赋值resourceOffsets和recordStores数组
		for (int i = 1; i < len; i++)
		{
			int resLen = resourceCounts[i];
			if (resLen > 0)
			{
				resources[i] = new Object[resLen];
			}			
			resourceOffsets[i] = pos;
			recordStores[i] = null;
			pos += resLen;
		}
		resourceOffsets[0] = pos;		// 总资源个数
	}

	/*
	 * 清除缓存
	 */
	public void clearCache()
	{
		resources = null;
		readBuffer = null;
	}

	/**
	 * 检测本地游戏资源记录库是否可用
	 * 
	 * @return 0:成功 2:IO错误 3:RMS错误 4:存储空间不足 6:其它错误
	 */
	public int verifyStore() {
		// Record ids in "sec": 1 a creation time as a long, 2 a one-byte loaded flag, 3 the stored
		// name, 4 the stored token; when the store is missing it is built in that order so the ids
		// line up.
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
			// On a first run login is still the eight-byte time array and is reused to write a
			// single 1; otherwise it holds record 4's bytes, which are already copied into
			// storedToken.
			if (loaded == 0) {
				// 设置game loaded标记
				if (login == null) {
					login = new byte[1];
				}
				login[0] = 1;
				secStore.setRecord(2, login, 0, 1);
			}
			return 0;
		} catch (RecordStoreFullException e) {
			// RecordStoreFullException extends RecordStoreException, so it has to be caught first
			// to yield 4.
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

	public void startLoading()
	{
		Thread th = new Thread(this);
		th.start();
	}

	/*
	 * 加载所有资源
	 */
	private void loadAllResources() throws IOException, RecordStoreException
	{
		// Scans each type's store, preloads entries flagged for it, and advances the gauge;
		// record-store entries without a valid record are queued as 4-byte entries (0, type,
		// index, record id) for saveChunk.
		showLoadingScreen(title);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(64);

		try
		{
			int offset = 0;
			loadPhase = 0;

			// 逐类加载资源
			for (int tp = 1, len = resourceCounts.length; tp < len; ++tp)
			{
				int resLen = resourceCounts[tp];
				if (resLen < 1)
					continue;

				// 扫描RecordStore缓存
				scanRecordStore(tp);
				// Up to three passes; the loop stops early once saveChunk reports saving at least
				// as many entries as were queued, so with the default saveChunk only a pass that
				// queues nothing ends it early.
				for (loadPhase = 0; loadPhase < 3; ++loadPhase)
				{
					int cacheCount = 0;
					int saveCount = 0;
					for (int idx = 0; idx < resLen; ++idx)
					{
						int resStatus = resourceFlags[offset + idx];
						if ((resStatus & 1) != 0)	// 资源保存在RecordStore中
						{
							if ((resStatus & 0x10) == 0)	// 尚无有效记录
							{
								baos.write(0);
								baos.write(tp); // 资源类型
								baos.write(idx); // 索引
								baos.write(idx); // 记录Id
								++cacheCount;
								continue;
							}

							// A valid record exists, so the entry is preloaded when bit 4 is set
							// and bit 8 is clear; the gauge advances only when that load happens.
							if ((resStatus & 4) != 0
									&& (resStatus & 8) == 0)	// 需预加载且尚未加载
							{
								loadResource(tp, idx);
								progressGauge.setValue(++loadedCount);
								Thread.yield();
							}
						}
						else
						{
							if ((resStatus & 2) != 0 &&
									(resStatus & 4) != 0 &&
									(resStatus & 8) == 0)
							{
								loadResource(tp, idx);
							}
							progressGauge.setValue(++loadedCount);
							Thread.yield();
						}
					}

					if (baos.size() > 0)
					{
						saveCount = saveChunk(tp, baos.toByteArray());
					}
					baos.reset();
					System.gc();

					if (saveCount >= cacheCount)
					{
						break;
					}
				}
				offset += resLen;
			}
			progressGauge = null;
		}
		finally
		{
			// Closes the stores that scanRecordStore opened, even when a load or save throws.
			if (recordStores != null)
			{
				for (int i = 1, len = recordStores.length; i < len; i++)
				{
					closeStore(recordStores[i]);
				}
			}
			this.recordStores = null;
		}
	}

	// 默认不保存任何记录,返回已保存的数量
	int saveChunk(int tp, byte[] data) throws IOException, RecordStoreException
	{
		// Returns 0 here, so no queued entry is reported as saved.
		return 0;
	}

	/**
	 * The low 16 bits pick the image and the bits above them pick the palette: id 0x00020005 gives
	 * image 5 with palette 2.
	 */
	public Image getImage(int id)
	{
		int imageId = id & 0xFFFF;
		int paletteId = id >> 16;
		
		return getImageVariant(imageId, paletteId);
	}

	public Image getImageVariant(int imageId, int paletteId)
	{
		Image img = null;
		if (resources[1][imageId] == null)
			loadResource(1, imageId);

		// Raw-byte images are decoded on every call; a nonzero palette id copies the type 6
		// resource's bytes over a copy of the data from byte 41 onward, leaving the cached bytes
		// unchanged.
		if ((resourceFlags[resourceOffsets[1] + imageId] & 0x20) != 0)	// 图片以原始字节缓存
		{
			byte[] imgData = (byte[]) resources[1][imageId];
			byte[] newData = null;
			if (paletteId == 0)
			{
				newData = imgData;
			}
			else
			{
				newData = new byte[imgData.length];
				byte[] plt = getBytes(6, paletteId);
				System.arraycopy(imgData, 0, newData, 0, newData.length);
				System.arraycopy(plt, 0, newData, 41, plt.length);		// 替换调色板数据
			}
			img = Image.createImage(newData, 0, newData.length);
		}
		else
		{
			img = (Image) resources[1][imageId];
		}
		return img;
	}

	public byte[] getBytes(int tp, int res)
	{
		if (resources[tp][res] == null)
			loadResource(tp, res);
		return (byte[]) resources[tp][res];
	}

	/**
	 * Skips entries with bit 8 set, reads from the record store when bit 1 is set, otherwise from
	 * the jar when bit 2 is set; any failure is swallowed and leaves bit 8 clear.
	 */
	public void loadResource(int tp, int res)
	{
		try
		{
			int resOffset = resourceOffsets[tp];
			int resStatus = resourceFlags[resOffset + res];

			if ((resStatus & 8) != 0)	// 已经加载,则直接返回
				return;

			// 加载资源
			if ((resStatus & 1) != 0)
			{
				loadFromStore(tp, res);
			}
			else if ((resStatus & 2) != 0)
			{
				StringBuffer sb = new StringBuffer(8);
				sb.append('/');
				sb.append(res);
				sb.append(fileExtensions[tp]);

				int t = tp;
				if ((resStatus & 0x20) != 0)
					t = 0;	// 按原始字节缓存

				switch (t)
				{
				case 1:
					resources[1][res] = Image.createImage(sb.toString());
					break;
				case 3:
					break;
				default: // 其它直接缓存数据
					byte[] buf = this.readBuffer;
					if (buf == null)
					{
						buf = new byte[8192];
					}
					int bufLen = readStream(sb.toString(), buf);
					// A completely full buffer may mean the file is larger, so the read restarts
					// with double the size: a 10000-byte file fills 8192 bytes, then reads 10000
					// into 16384.
					while (bufLen == buf.length)	// 缓冲区已满: 加倍后重新读取
					{
						buf = new byte[buf.length * 2];
						bufLen = readStream(sb.toString(), buf);
					}
					byte[] data = new byte[bufLen];
					System.arraycopy(buf, 0, data, 0, data.length);
					this.resources[tp][res] = data;
				}
			}
			else
			{
				throw new IOException(new StringBuffer().append("err res:").append(tp).append(",").append(res).toString());
			}

			resourceFlags[resOffset + res] = (byte) (resStatus | 8);

			// 加载完0号图片后显示带图片的进度界面
			if (midlet != null && tp == 1 && res == 0) {
				showLoadingScreen(title);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the named jar resource into buf and returns the byte count, never reading past
	 * buf.length.
	 */
	public static int readStream(final String name, final byte buf[]) throws IOException
	{
		InputStream in = ResourceLoader.ownerClass.getResourceAsStream(name);
		int size = 0;
		final int bufLen = buf.length;
		final DataInputStream dis = new DataInputStream(in);
		while (true)
		{
			int len = dis.read(buf, size, bufLen - size);
			// Stops at end of stream or once the buffer is full, because a read of zero bytes
			// returns 0.
			if (len < 1)
				break;
			size += len;
		}
		in.close();
		return size;
	}

	/**
	 * 显示加载界面
	 */
	private void showLoadingScreen(String text)
	{
		// The gauge runs from loadedCount up to the total count held in resourceOffsets[0].
		Gauge gauge = new Gauge(null, false, resourceOffsets[0], loadedCount);
		if (midlet != null) {
			progressGauge = gauge;
			midlet.showProgress(text, (Image) resources[1][0], gauge);
			return;
		}
		Image img = (Image) resources[1][1];
		if (img == null && (resourceFlags[resourceOffsets[1] + 1] & 2) != 0)
		{
			img = getImage(1);
		}
		showForm(text, img, gauge);
		progressGauge = gauge;
	}

	/*
	 * 释放指定资源
	 */
	public void releaseResource(int tp, int res)
	{
		int resOffset = resourceOffsets[tp];
		resources[tp][res] = null;
		resourceFlags[resOffset + res] &= ~8;
	}
	
	/*
	 * 标记RecordStore中已有数据的资源
	 */
	void scanRecordStore(int tp) throws RecordStoreException
	{
		// Opens the store for this type, creating it if needed, and keeps it in recordStores until
		// loadAllResources closes it.
		String storeName = storeName(tp);
		if (recordStores[tp] == null)
			recordStores[tp] = RecordStore.openRecordStore(storeName, true);

		RecordStore rs = recordStores[tp];
		int recNum = rs.getNumRecords();
		int resOffset = resourceOffsets[tp];

		for (int i = 0; i < recNum; ++i)
		{
			// Record ids start at 1, so record i + 1 belongs to resource i of this type.
			int size = rs.getRecordSize(i + 1);
			if (size > 1)
			{
				resourceFlags[resOffset + i] |= 0x10;
			}
		}
	}

	void loadFromStore(int tp, int res) throws IOException, Exception, RecordStoreException
	{
		RecordStore rs = null;
		try
		{
			byte[] b = null;
			String storeName = storeName(tp);
			rs = RecordStore.openRecordStore(storeName, false);
			b = rs.getRecord(1 + res);
			int t = tp;
			if ((resourceFlags[resourceOffsets[tp] + res] & 0x20) != 0)
				t = 0;	// 按原始字节缓存

			switch (t)
			{
			case 1:
				this.resources[t][res] = Image.createImage(b, 0, b.length);
				break;
			case 3:
				break;
			default: // 其它资源直接缓存数据
				resources[tp][res] = b;
				break;
			}
		}
		catch (Exception e)
		{
			if (rs != null)
			{
				// A one-byte record makes the next scanRecordStore leave bit 0x10 clear, so the
				// entry is queued again.
				rs.setRecord(1 + res, zeroByte, 0, 1); // 标记记录无效,下次不再视为已缓存
			}
			throw e;
		}
		finally
		{
			closeStore(rs);
		}
	}

	/*
	 * 根据ID获取存储资源名
	 */
	String storeName(int id)
	{
		return new StringBuffer().append("res").append(id).toString();
	}

	/*
	 * 关闭指定RecordStore
	 */
	public void closeStore(RecordStore recordStore)
	{
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	//线程执行的方法
	public void run()
	{
		try
		{
			// Only the GameMIDlet path runs verifyStore; the other path keeps 0 and goes straight
			// to loading.
			int initResult = 0;
			if (midlet != null)
				initResult = verifyStore();
			else {
				String checked = ((MIDlet) midletRBT).getAppProperty("JAD_SECURITY");
			}
			// Codes 0 and 5 go on to loading, 4 shows a storage error, and any other code falls
			// through; every outcome is then reported to the owning midlet.
			switch (initResult)
			{
			case 0:
			case 5:
				loadAllResources();
				break;
			// 存储空间不足时提示错误
			case 4:
				midlet.showError(
						"There is not enough free memory to run the game."
								+ "Please remove some applications and try again.");
				break;
			default:
			}
			if (midlet != null)
				midlet.onLoadComplete(initResult, null);
			else
				midletRBT.onInitResult(initResult, null);
		}
		catch (Exception e)
		{
			if (midlet != null) {
				midlet.showError("There is not enough free memory to run the game."
						+ "Please remove some applications and try again.");
				midlet.onLoadComplete(2, null);
			} else
				midletRBT.onInitResult(2, null);
		}
	}

	public void showForm(String title, Image image, Gauge gauge)
	{
		Form form = new Form(null);
		if (image != null)
		{
			ImageItem itemImg = new ImageItem(null, image, ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_CENTER, null);
			form.append(itemImg);
		}
		form.append(title);
		if (gauge != null)
			form.append(gauge);
		Display.getDisplay(midletRBT).setCurrent(form);
	}
}
