package app.comm;

import android.os.Handler;
import android.os.Looper;

import app.evvidex.frame.AbType;
import app.evvidex.frame.ApName;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.DataBuffer;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Packet;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;
import app.db.ControlDatabase;
import app.expression.DebugFlags;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.parameters.AccountInfo;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.GwBaseInfo;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.P2pDeviceInfo;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.UpdateItem;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Routes device protocol callbacks to a single active listener, selected by listenerType, and
 * keeps the in-memory node, type and parameter lists that click handling and version checks read.
 */
public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {
	private static final boolean DEBUG = DebugFlags.DEBUG;

	public static byte INTERFACE_MCMD = 5;
	public static byte INTERFACE_DEVICE = 6;
	public static byte INTERFACE_NV = 9;

	public static byte TYPE_CHANNEL = 1;
	public static byte TYPE_LOCK = 2;
	public static byte TYPE_FETCH = 3;
	public static byte TYPE_EDIT = 4;
	/**
	 * Callbacks reach only the listener that matches this type. Others are ignored.
	 */
	private byte listenerType; // 1, channel; 2, lock; 3, fetch; 4, edit
	private AppEventListener channelListener;
	private LockEditListener lockListener;
	private GatewayEditListener nvListener;
	private GatewayListener fetchListener;

	private AccountInfo currentParams;
	private ControlDatabase storage;
	private RawRecord deviceInfo;
	private TransferBuffer dataFetcher;
	private Timer timer;
	private StatusTimerTask timerTask;
	private PeriodicTimer scheduler;

	public boolean needsRefresh = false;
	private ArrayList<Short> dataVersions;
	public int pendingDelay;
	public long pendingNvData;
	public int pendingGwId;
	public short pendingNvId;
	public long lastNvData;
	public short lastNvId;
	public OperaAction currentAction;

	private CommProtocol protocolSender;
	private int retryCount;
	private int maxRetry;
	private byte p2pIndex;

	public ArrayList<SaveData> p2pGateways;
	public ArrayList<P2pDeviceInfo> deviceInfoList;

	public ArrayList<Record> mcmdList;
	public int[] nvIdList;
	public ArrayList<ScheduleEntry> scheduleEntries;
	public ArrayList<NvPara> nvParaList;

	private static CommHelper instance;

	public ArrayList<DeviceRecord> nvCps;
	public ArrayList<AvCp> avList;
	public int[] nvTypeIds;

	public ArrayList<NvType> nvTypes;
	public ArrayList<LargeFrame> subtypes;
	public ArrayList<ChNvItem> chNvItems;
	public ArrayList<AbType> abTypes;
	public ArrayList<Pair> nvAbList;

	private DeviceRecord currentNvCp;

	/**
	 * Returns null until account params exist.
	 */
	public byte[] getCurrentKey() {
		if (currentParams == null) {
			return null;
		}
		return currentParams.key;
	}

	/**
	 * Returns 0 until account params exist.
	 */
	public byte getDeviceState() {
		if (currentParams == null) {
			return 0;
		}
		return currentParams.state;
	}

	/**
	 * Copies only the first stored record. Serial is cut or zero-padded to 30 bytes and key to 20.
	 * With no records, currentParams is left unchanged.
	 */
	public boolean loadParamsFromStorage() {
		AccountInfo[] records = storage.loadAccounts();

		if (records.length > 0) {
			currentParams.timestamp = records[0].timestamp;
			for (byte i = 0; i < 30; i++) {
				if (i < records[0].serial.length) {
					currentParams.serial[i] = records[0].serial[i];
				} else {
					currentParams.serial[i] = (byte) 0;
				}
			}

			for (byte i = 0; i < 20; i++) {
				if (i < records[0].key.length) {
					currentParams.key[i] = records[0].key[i];
				} else {
					currentParams.key[i] = (byte) 0;
				}
			}
			currentParams.mode = records[0].mode;
			return true;
		}
		return false;
	}

	public void syncNvSubtypes(ArrayList<LargeFrame> new_subs) {
		for (int i = 0; i < new_subs.size(); i++) {
			addNvType(new_subs.get(i));
		}

		// The removal pass runs only when more entries are held than were received. Entries are
		// matched by header alone.
		if (subtypes.size() > new_subs.size()) {
			// Walking backwards keeps the indexes that are still to be visited valid after a
			// removal.
			for (int i = subtypes.size() - 1; i >= 0; i--) {
				boolean exists = false;
				for (int j = 0; j < new_subs.size(); j++) {
					if (subtypes.get(i).header == new_subs.get(j).header) {
						exists = true;
					}
				}
				if (!exists) {
					removeSubtype(i);
				}
			}
		}

		// j runs down from the end, so removing a later duplicate never skips an entry. The bound
		// is re-read on each pass.
		for (int i = 0; i < subtypes.size() - 1; i++) {
			for (int j = subtypes.size() - 1; j > i; j--) {
				if (subtypes.get(i).header == subtypes.get(j).header) {
					removeSubtype(j);
				}
			}
		}
	}

	/**
	 * Two entries are duplicates when both id and slot match. The first occurrence is kept.
	 */
	public void removeDuplicateAv() {
		for (int i = 0; i < avList.size() - 1; i++) {
			for (int j = avList.size() - 1; j > i; j--) {
				if ((avList.get(i).id == avList.get(j).id)
						&& (avList.get(i).slot == avList.get(j).slot)) {
					removeAvCp(j);
				}
			}
		}
	}

	/**
	 * Two entries are duplicates when both stamp and mode match. The first occurrence is kept.
	 */
	public void removeDuplicateMcmd() {
		for (int i = 0; i < mcmdList.size() - 1; i++) {
			for (int j = mcmdList.size() - 1; j > i; j--) {
				if ((mcmdList.get(i).stamp == mcmdList.get(j).stamp)
						&& (mcmdList.get(i).mode == mcmdList.get(j).mode)) {
					removeMcmd(j);
				}
			}
		}
	}

	/**
	 * Accepts 201 to 240 and 251 to 330. Values 241 to 250 and anything outside these ranges are
	 * rejected.
	 */
	public boolean isValidNvId(short nv_id) {
		if ((nv_id >= 291) && (nv_id <= 310)) {
			return true;
		} else if ((nv_id >= 311) && (nv_id <= 330)) {
			return true;
		} else if ((nv_id >= 201) && (nv_id <= 220)) {
			return true;
		} else if ((nv_id >= 221) && (nv_id <= 240)) {
			return true;
		} else if ((nv_id >= 251) && (nv_id <= 270)) {
			return true;
		} else if ((nv_id >= 271) && (nv_id <= 290)) {
			return true;
		}

		return false;
	}

	/**
	 * The storage row is deleted before the list entry, and both are found by list position.
	 */
	public boolean removeSubtype(int index) {
		if (index < subtypes.size() && index >= 0) {
			storage.deleteSubType(subtypes.get(index).header);

			subtypes.remove(index);
			return true;
		} else {
			return false;
		}
	}

	public void sendChLearnReady(int gw_id, short node_id, short revision,
			long mac, short report_freq) {
		DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
		protocolSender.setChLearnReady(node_id, revision, mac, report_freq,
				packet);
	}

	public void sendChLearnResult(int gw_id, byte Od, short lic_chn_today) {
		DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 1);
		protocolSender.setChLearnResult((short) Od, lic_chn_today, packet);
	}

	public void sendGwQuery(int gw_id, long world_id, long network_id) {
		DeviceStatus packet = buildGwArgsAlt(1609998348, (byte) 0);
		protocolSender.readGwBind(gw_id, world_id, network_id, packet);
	}

	public void sendNvEdit(int gw_id, short shared_id, short nv_id, byte node,
			byte[] data) {
		DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);

		protocolSender.editNv(shared_id, nv_id, node, data, packet);
	}

	public void sendNvDataDn(int gw_id, short revision, long mac, byte errcode) {
		DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
		protocolSender.setNvDataDn(revision, mac, errcode, packet);
	}

	/**
	 * An unknown node is allowed. Version 38, or revision 50 with mac bit 0x40, is always allowed.
	 */
	public boolean canOperateNv(int gw_id, short nv_id) {
		DeviceRecord ptr = findNv(gw_id, nv_id);
		if (ptr != null) {
			if (ptr.version == 38) {
				return true;
			} else if ((ptr.revision == 50)
					&& ((ptr.mac & 0x40L) != 0)) {
				return true;
			}
			long mac = ptr.mac;
			// Nodes with neither bit 0x80 nor bit 0x100 need no parameter entry. Otherwise a
			// matching gateway and node entry in nvParaList is required.
			if (((mac & 0x80L) == 0)
					&& ((mac & 0x100L) == 0)) {
				return true;
			} else {
				boolean can_operate = false;
				for (int i = 0; i < nvParaList.size(); i++) {
					if ((nvParaList.get(i).gwId == gw_id)
							&& (nvParaList.get(i).nvId == nv_id)) {
						can_operate = true;
						break;
					}
				}
				return can_operate;
			}
		}
		return true;
	}

	public byte handleNodeClicked(int gw_id, short nv_id, long click_mode) {
		FileLogger.logDebug("CommHelper", "handleNodeClicked, GwId:" + gw_id
				+ ", NvId:" + nv_id + ",NvData:0x" + Long.toHexString(click_mode));
		// Returns -1 when the node or its subtype info is missing. Returns 1 once subtype info is
		// found, and 0 when the channel branch finds no usable parameter.
		byte result = -1;
		int pos = indexOfNv(gw_id, nv_id);
		if (pos >= 0 && pos < nvCps.size()) {
			DeviceRecord temp = nvCps.get(pos);
			if (temp == null) {
				FileLogger.logDebug("CommHelper",
						"handleNodeClicked,nv_cp is NULL");
				return result;
			}
			LargeFrame t = findNvInfo(temp.revision);
			if (t != null) {
				result = 1;
				if ((temp.mac & 4L) != 0) {
					FileLogger.logDebug("CommHelper",
							"handleNodeClicked, TmCmd_NvDataDn");
					// The first click on a node with mac bit 0x04 asks for the license code and
					// sends the data 200 ms later on the main thread. After pendingDelay is set to
					// 150, later clicks send at once until it is zero again.
					if (pendingDelay == 0) {
						pendingDelay = 150;
						pendingGwId = gw_id;
						pendingNvId = nv_id;
						pendingNvData = click_mode;
						getGwLicCode(gw_id, (byte) 0);
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										// Reads the pending fields when the delay ends, not at the
										// click. A second click inside the 200 ms therefore
										// changes what this sends.
										sendNvDataDn(pendingGwId, pendingNvId,
												pendingNvData, (byte) 0);
									}
								}, 200);
					} else {
						sendNvDataDn(gw_id, nv_id, click_mode, (byte) 0);
					}
				} else if ((temp.mac & 0x10L) != 0) {
					FileLogger.logDebug("CommHelper",
							"handleNodeClicked, TmCmd_OperateChannel");
					boolean para_found = false;
					for (int j = 0; j < nvParaList.size(); j++) {
						if ((nvParaList.get(j).gwId == gw_id)
								&& (nvParaList.get(j).nvId == nv_id)) {
							int count = nvParaList.get(j).length;
							DataBuffer ret_buf = new DataBuffer(count);

							// Kind 1 is sent only when the subtype status is 5. Kind 2 never
							// sends. Any other kind must match click_mode exactly, and the search
							// continues if it does not.
							if (nvParaList.get(j).kind == 1) {
								if (t.status != 5) {
									break;
								}
								ret_buf.length = nvParaList.get(j).buffer.length;
								System.arraycopy(
										nvParaList.get(j).buffer.data, 0,
										ret_buf.data, 0,
										nvParaList.get(j).length);

								// count - 2 >= 10 means count is at least 12, so index 9 lies
								// inside the copied bytes. The next line clears bits 4 to 6 (mask
								// 0x70) before the mode bits are ORed in. For example, 0x7F
								// becomes 0x0F.
								if (count - 2 >= 10) {
									ret_buf.data[9] &= ~(7 << 4);
									ret_buf.data[9] |= ProtocolUtil
											.toModeBits((byte) click_mode);
								}
								para_found = true;
							} else if (nvParaList.get(j).kind == 2) {
								break;
							} else {
								if (nvParaList.get(j).nvData != click_mode) {
									continue;
								}
								ret_buf.length = nvParaList.get(j).buffer.length;
								System.arraycopy(
										nvParaList.get(j).buffer.data, 0,
										ret_buf.data, 0,
										nvParaList.get(j).length);
								if (ret_buf.length == 51) {
									if ((click_mode == 0xD01)
											|| (click_mode == 0xE01)) {
										// Takes bits 27 to 30 of mac, giving a value from 0 to 15.
										// For example, mac 0x18000000 gives 3. Only the first
										// converted byte is tested and written.
										byte[] newaddr = longToBytes((temp.mac & 0x78000000L) >>> 27);
										if (newaddr[0] > 0) {
											// one extra byte is appended to the frame
											count = (short) (count + 1);
											// The byte goes three places before the raised count.
											// For example, count 20 becomes 21 and the byte is
											// written at index 18.
											ret_buf.data[count - 2 - 1] = newaddr[0];
										}
									}
								}
								para_found = true;
							}

							sendRf(gw_id, (short) count, ret_buf);
							lastNvData = click_mode;
							lastNvId = nv_id;
							break;
						}
					}
					if (!para_found) {
						FileLogger.logDebug("CommHelper",
								"handleNodeClicked,Send null para");

						result = 0;
					}
				} else {
					FileLogger.logDebug("CommHelper",
							"handleNodeClicked,other_error");
				}
			} else {
				FileLogger
						.logDebug("CommHelper",
								"handleNodeClicked,subtype_info is NULL");
				result = -1;
			}

		} else {
			FileLogger.logDebug("CommHelper", "handleNodeClicked,nv_index = -1");
			result = -1;
		}
		return result;
	}

	@Override
	public void onSuccess(short result) {
		if (listenerType == TYPE_CHANNEL) {
			if (channelListener != null) {
				channelListener.HandlePasswordResetResult(result);
			}
		}
	}

	@Override
	public void onCancelAck(short result) {
		if (result == 0) {
			// p2pIndex -1 means no request is pending. The same index is used in p2pGateways and
			// deviceInfoList, so both must hold it.
			if (p2pIndex != -1) {
				FileLogger
						.logDebug(
								"CommHelper",
								"P2PRequest success, GwId:"
										+ p2pGateways.get(p2pIndex).flags);
				deviceInfoList.get(p2pIndex).group = 2;

			}
		} else {
			FileLogger.logDebug("CommHelper", "P2PRequest failed, try later:"
					+ result);
		}
	}

	@Override
	public void onNodeList(short result, short old_count, ApName[] node_list) {
		FileLogger.logDebug("CommHelper", "GetDataVersionResult:" + result
				+ ",Count:" + old_count);
		ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
		if (result == 0) {
			if (dataVersions == null) {
				dataVersions = new ArrayList<Short>();
				// Eleven slots. Only slots 5 to 10 are filled from the reply, matched by name.
				for (int i = 0; i < 11; i++) {
					dataVersions.add((short) 0);
				}
			}
			for (int i = 0; i < old_count; i++) {
				String temp = bytesToString(node_list[i].ssid);
				FileLogger.logDebug("CommHelper", "DataVersionResult:" + temp
						+ ",version:" + node_list[i].checksum);
				if (temp.equals("ch_tp")) {
					dataVersions.set(5, node_list[i].checksum);
				} else if (temp.equals("nv_tp")) {
					dataVersions.set(6, node_list[i].checksum);
				} else if (temp.equals("sub_tp")) {
					dataVersions.set(10, node_list[i].checksum);
				} else if (temp.equals("ab_tp")) {
					dataVersions.set(7, node_list[i].checksum);
				} else if (temp.equals("ch_nv")) {
					dataVersions.set(8, node_list[i].checksum);
				} else if (temp.equals("nv_ab")) {
					dataVersions.set(9, node_list[i].checksum);
				}
			}
			// no stored data versions yet
			if (storage.getVersionColumn(0) == -1) {
				storage.insertVersion(dataVersions);
				items.add(new UpdateItem(6, 6, dataVersions.get(6).shortValue()));
				items.add(new UpdateItem(10, 10, dataVersions.get(10).shortValue()));
				items.add(new UpdateItem(7, 7, dataVersions.get(7).shortValue()));
				items.add(new UpdateItem(8, 8, dataVersions.get(8).shortValue()));
				items.add(new UpdateItem(9, 9, dataVersions.get(9).shortValue()));
			} else {
				int current_version = storage.getVersionColumn(6);

				// A type is requested when the stored version is older or its in-memory list is
				// empty.
				if ((current_version < dataVersions.get(6).shortValue())
						|| nvTypes.size() == 0) {
					items.add(new UpdateItem(6, 6, dataVersions.get(6).shortValue()));
					FileLogger.logDebug("CommHelper", "update nv_type");
				}

				current_version = storage.getVersionColumn(10);
				if (current_version < dataVersions.get(10).shortValue()
						|| subtypes.size() == 0) {
					items.add(new UpdateItem(10, 10, dataVersions.get(10).shortValue()));
					FileLogger.logDebug("CommHelper", "update sub_type");
				}

				current_version = storage.getVersionColumn(7);
				if (current_version < dataVersions.get(7).shortValue()
						|| abTypes.size() == 0) {
					items.add(new UpdateItem(7, 7, dataVersions.get(7).shortValue()));
					FileLogger.logDebug("CommHelper", "update ab_type");
				}

				current_version = storage.getVersionColumn(8);
				if (current_version < dataVersions.get(8).shortValue()
						|| chNvItems.size() == 0) {
					items.add(new UpdateItem(8, 8, dataVersions.get(8).shortValue()));
					FileLogger.logDebug("CommHelper", "update ch_nv");
				}

				current_version = storage.getVersionColumn(9);
				if (current_version < dataVersions.get(9).shortValue()
						|| nvAbList.size() == 0) {
					items.add(new UpdateItem(9, 9, dataVersions.get(9).shortValue()));
					FileLogger.logDebug("CommHelper", "update nv_ab");
				}
			}
		}

		// On a failed result the item list stays empty but is still delivered.
		if (listenerType == TYPE_CHANNEL) {
			if (channelListener != null) {
				channelListener.HandleDataVersion(result, items);
			}
		} else if (listenerType == TYPE_FETCH) {
			if (fetchListener != null) {
				fetchListener.HandleDataVersion(result, items);
			}
		}
	}

	@Override
	public void onBulkPayload(short code, int stamp, int total, int page,
			short length, byte[] data) {
		if (DEBUG) {
		FileLogger.logDebug("CommHelper", "FetchDataResult:" + code + ",total:" + total
				+ ",id:" + stamp + ",index:" + page + ",size:" + length);
		}
		// Chunks that arrive when no refresh or update is in progress are dropped.
		if (!((currentAction == OperaAction.OPERAACTION_REFRESH)
				|| (currentAction == OperaAction.OPERAACTION_UPDATE))) {
			FileLogger.logDebug("CommHelper",
					"DataFetchReadyResult___cancel_data");
			return;
		}

		if (code == 0) {
			if (dataFetcher.writeChunk(page, data, length)) {
				
				FileLogger.logDebug("CommHelper",
						"FetchDataResult, ReceiveSize:"
								+ dataFetcher.getReceivedBytes());

				// A positive value is the offset of the next missing chunk. -2 asks for the next
				// item. Any other value reports -1 with no data.
				int next_index = dataFetcher.getFirstGap();
				if (next_index > 0) {
					short size = (short) 1350;
					// The last request is cut to the remaining bytes. For example, total 4000 with
					// 2700 received and gap 2700 gives 2700 + 1350 >= 4000, so size is 1300.
					if (next_index + size >= total) {
						size = (short) (total - dataFetcher.getReceivedBytes());
					}
					requestNvChunk(stamp, total, next_index, size);

					return;
				} else if (next_index == -2) {
					requestNvNext(stamp);
					return;
				}

				if (listenerType == TYPE_CHANNEL) {
					if (channelListener != null) {
						channelListener.HandleFetchDataComplete((short) -1,
								dataFetcher.getTransferType(), null, 0);
					}
				}
				else if (listenerType == TYPE_FETCH)
				{
					if (fetchListener != null) {
						fetchListener.HandleFetchDataComplete((short) -1,
								dataFetcher.getTransferType(), null, 0);
					}
				}
			} else {
				if (listenerType == TYPE_CHANNEL) {
					if (channelListener != null) {
						channelListener.HandleFetchDataComplete((short) -1,
								dataFetcher.getTransferType(), null, 0);
					}
				}
				else if (listenerType == TYPE_FETCH)
				{
					if (fetchListener != null) {
						fetchListener.HandleFetchDataComplete((short) -1,
								dataFetcher.getTransferType(), null, 0);
					}
				}
			}
		} else {
			if (listenerType == TYPE_CHANNEL) {
				if (channelListener != null) {
					channelListener.HandleFetchDataComplete(code,
							dataFetcher.getTransferType(), null, 0);
				}
			} else if (listenerType == TYPE_FETCH) {
				fetchListener.HandleFetchDataComplete(code,
						dataFetcher.getTransferType(), null, 0);
			}

			// A failed chunk drops the cached versions and the partial transfer.
			if (dataVersions != null) {
				dataVersions.clear();
				dataVersions = null;
			}
			
			dataFetcher.reset();
		}
	}

	@Override
	public void onIntAck(short result, int stamp) {
		FileLogger.logDebug("CommHelper", "FetchCompleteResult, result:"
				+ result + ",DataId:" + stamp);
		if (!((currentAction == OperaAction.OPERAACTION_REFRESH) || (currentAction == OperaAction.OPERAACTION_UPDATE))) {
			FileLogger.logDebug("CommHelper",
					"DataFetchReadyResult___cancel_complete");
			return;
		}
		// Data goes to the listener only when the stamp matches the current transfer. The fetcher
		// is reset either way.
		if (stamp == dataFetcher.getTransferId()) {
			if (listenerType == TYPE_CHANNEL) {
				if (channelListener != null) {
					channelListener.HandleFetchDataComplete(result,
							dataFetcher.getTransferType(), dataFetcher.getData(),
							dataFetcher.getReceivedBytes());
				}
			}
			else if (listenerType == TYPE_FETCH)
			{
				if (fetchListener != null) {
					fetchListener.HandleFetchDataComplete(result,
							dataFetcher.getTransferType(), dataFetcher.getData(),
							dataFetcher.getReceivedBytes());
				}
			}
		}

		// Transfer types 1, 2, 3, 12, 13, 14 and -1 discard the cached versions. Every other type
		// is used as an index into the 11-slot version list, so it must be between 0 and 10.
		if ((dataFetcher.getTransferType() != 1)
				&& (dataFetcher.getTransferType() != 2)
				&& (dataFetcher.getTransferType() != 3)
				&& (dataFetcher.getTransferType() != 12)
				&& (dataFetcher.getTransferType() != 14)
				&& (dataFetcher.getTransferType() != 13)
				&& (dataFetcher.getTransferType() != -1)) {
			if ((dataVersions != null) && (dataVersions.size() > 0)) {
				FileLogger.logDebug("CommHelper", "DataVersion save type_complete:" + dataFetcher.getTransferType());
				storage.updateVersion(dataFetcher.getTransferType(),
						dataVersions.get(dataFetcher.getTransferType()).shortValue());
			}
		} else {
			if (dataVersions != null) {
				dataVersions.clear();
				dataVersions = null;
			}
		}

		dataFetcher.reset();
	}

	@Override
	public void onSceneList(short result, byte total, int page,
			ShortPair[] scenes) {
		if (listenerType == TYPE_EDIT) {
			if (nvListener != null) {
				nvListener.HandleEditCs(result, total, page, scenes);
			}
		}
	}

	@Override
	public void onRecordList(short result, byte type_count,
			short correct_count, byte index, short list_count, byte buffer_index,
			Packet[] data_list) {
		if (listenerType == TYPE_LOCK) {
			if (lockListener != null) {
				lockListener.HandleLockRdRec(result, index, list_count,
						buffer_index, data_list);
			}
		}
	}

	@Override
	public void onRawData(short result, byte[] raw_data) {
		FileLogger.logDebug("CommHelper", "GwRpInfoResult,result:" + result);

		if (nvListener != null) {
			nvListener.HandleGwRpInfo(result, raw_data);
		}
	}

	@Override
	public void onPairAck(short result, short nv_id) {
		if (nvListener != null) {
			nvListener.HandleGetNewNvId(result, nv_id);
		}
	}

	public DeviceRecord getCurrentNvCp() {
		return currentNvCp;
	}

	/**
	 * Any difference in the first 30 serial bytes or 20 key bytes sets version to 1 before the
	 * copy overwrites them.
	 */
	public void setCredentials(byte[] name, byte[] key) {
		if (!bytesEqual(currentParams.serial, 0, name, 0, 30)) {
			// force dirty flag
			currentParams.version = 1;
		}

		for (byte i = 0; i < 30; i++) {
			if (i < name.length) {
				currentParams.serial[i] = name[i];
			} else {
				currentParams.serial[i] = (byte) 0;
			}
		}

		if (!bytesEqual(currentParams.key, 0, key, 0, 20)) {
			// force dirty flag
			currentParams.version = 1;
		}

		for (byte i = 0; i < 20; i++) {
			if (i < key.length) {
				currentParams.key[i] = key[i];
			} else {
				currentParams.key[i] = (byte) 0;
			}
		}

		DeviceStatus packet = buildGwArgsAlt(1609998348, (byte) 0);
		protocolSender.cancellation(currentParams.serial,
				currentParams.key, packet);
	}

	/**
	 * Same copy and dirty-flag rule as setCredentials, followed by a login instead of a
	 * cancellation.
	 */
	public void loginWithCredentials(byte[] nick, byte[] pram) {
		if (!bytesEqual(currentParams.serial, 0, nick, 0, 30)) {
			// force dirty flag
			currentParams.version = 1;
		}

		for (byte i = 0; i < 30; i++) {
			if (i < nick.length) {
				currentParams.serial[i] = nick[i];
			} else {
				currentParams.serial[i] = (byte) 0;
			}
		}

		if (!bytesEqual(currentParams.key, 0, pram, 0, 20)) {
			// force dirty flag
			currentParams.version = 1;
		}

		for (byte i = 0; i < 20; i++) {
			if (i < pram.length) {
				currentParams.key[i] = pram[i];
			} else {
				currentParams.key[i] = (byte) 0;
			}
		}

		DeviceStatus packet = buildGwArgsAlt(1609998348, (byte) 0);
		protocolSender.login(currentParams.serial, currentParams.key, packet);
	}

	/**
	 * The logout is sent before the scheduler stops.
	 */
	public void logoutAndStopTimer() {
		DeviceStatus packet = buildGwArgsAlt(1609998348, (byte) 0);

		protocolSender.logout(packet);
		scheduler.stop();
	}

	public void bindCurrentGw(int gw_id) {
		DeviceStatus packet = buildGwArgsAlt(1609998348, (byte) 0);

		protocolSender.bindGwWithShareCode(currentParams.timestamp, gw_id,
				packet);
	}

	public boolean sendNvQuery(int gw_id, byte overwrite,
			short[] revision_list) {
		DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
		return protocolSender.getNvDataRd(overwrite, revision_list, packet);
	}

	public void applyGwBaseInfo(short kind, short group, GwBaseInfo info) {
		DeviceStatus packet = new DeviceStatus();
		packet.id = info.id;
		packet.size = 0;
		packet.width = 0;
		packet.length = info.nameLength;
		// deviceInfo must be set before this call. Its id fills the offset field.
		packet.offset = deviceInfo.id;
		packet.height = info.address;
		packet.mode = (byte) 0x01;
		packet.total = info.total;
		packet.port = info.port;
		protocolSender.setRpWrSvrResult(kind, group, packet);
	}

	public boolean reloadAbTypes() {
		abTypes.clear();
		storage.loadAbTypes(abTypes);

		FileLogger.logDebug("CommHelper", "LoadAbTypes,size:" + abTypes.size());
		return true;
	}

	/**
	 * Polls every 100 ms, starting immediately. Stopping when no timer runs does nothing.
	 */
	public void setPolling(boolean start) {
		if (start) {
			timer = new Timer();
			timerTask = new StatusTimerTask();
			timer.schedule(timerTask, 0, 100);
		} else {
			if (timer != null) {
				timer.cancel();
				timerTask.cancel();
				timer = null;
				timerTask = null;
			}
		}
	}

	/**
	 * True only when account params, storage and device info are all set.
	 */
	public boolean isDataReady() {
		return (currentParams != null && storage != null && deviceInfo != null);
	}
}
