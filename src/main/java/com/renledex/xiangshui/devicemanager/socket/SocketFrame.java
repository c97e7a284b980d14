/*
 * Builds and parses the frames of a byte protocol carried over a socket. createFrames slides a
 * MyQueue window over a payload, cuts it at each occurrence of the first three bytes of FRAME_END,
 * and wraps each piece in a SocketFrame that shares one serial number. frame2Byte writes a frame
 * as header, optional device fields, message type, content, CRC32 and FRAME_END, and byte2Frame
 * parses such bytes back into a frame. Static state shared by every frame includes ChannelID,
 * FromCode and the serial counter, and frame2Byte reads FromCode when encoding rather than the
 * frame's own from field. The heartbeat helpers are built on createFrames.
 */
package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/*
 * 网络帧结构
 */
public class SocketFrame {
    /**
     * Mutable and shared by all frames: createFrames copies it into gallery for every message
     * except the two login requests and an empty one.
     */
    public static int ChannelID = 0;
    /**
     * The type values are written as the single byte at offset 6 of a serialized frame.
     */
    public static final byte TYPE_REQUEST = 2;
    public static final byte TYPE_POST = 1;
    public static final byte TYPE_RESPONSE = 3;
    public static final byte TYPE_ACK = 0;
    /**
     * Holds the same value as REQUEST_NOTICE, so it can only be told apart by the field it is
     * compared against.
     */
    public static final short FAIL = 0x100;
    public static final short SUCCESS = 0;
    // 请求
    public static final short REQUEST_LOGIN_BY_USER = 0x200;
    public static final short REQUEST_LOGIN = 0x205;
    // 上传鼾声通知
    public static final short REQUEST_NOTICE = 0x100;
    public static final short REQUEST_GET_NOX_INFO = 0x202;
    /**
     * Holds the same value, 0x302, as REQUEST_SET_AUTOSTART, so the two cannot be told apart by
     * message type alone.
     */
    public static final short REQUEST_SAVE_HELPER_CONFIG=0x302;
    // 设置自启动
    public static final short REQUEST_SET_AUTOSTART = 0x302;
    // 设置自启动
    public static final short REQUEST_SET_AUTOSTART_NEW = 0x322;
    // 获取自启动
    public static final short REQUEST_GET_AUTOSTART = 0x323;
    // 设置白天模式
    public static final short REQUEST_SET_DAY_MODEL = 0x324;
    // 设置床单多功能模块休眠时间
    public static final short REQUEST_SET_CLOCK_SLEEP = 0x326;
    // 获取灯光信息
    public static final short REQUEST_GET_LIGHT_INFO = 0x325;
    // 设置夜灯颜色
    public static final short REQUEST_SET_LIGHT_NIGHT = 0x32d;
    // 设置音乐列表
    public static final short REQUEST_SET_MUSIC_LIST = 0x32f;
    // 配置情景
    public static final short REQUEST_SET_SCENE_CONFIG = 0x331;
    // 设置闹钟
    public static final short REQUEST_SET_ALARM_NEW = 0x333;
    // 获取闹钟
    public static final short REQUEST_GET_ALARM_NEW = 0x334;
    // 删除闹钟
    public static final short REQUEST_REMOVE_ALARM_CONFIG = 0x320;
    // 添加闹钟
    public static final short REQUEST_ADD_ALARM_CONFIG = 0x300;
    // 获取床单多功能电量状态
    public static final short REQUEST_GET_BLE_POWER_NEW = 0x401;
    /**
     * Holds the same value, 0x401, as REQUEST_GET_BLE_POWER_NEW.
     */
    public static final short REQUEST_GET_ONLINE_STATE = 0x401;
    public static final short REQUEST_GET_COLLECT_STATE = 0x402;
    public static final short REQUEST_GET_BLE_POWER = 0x403;
    // 实时数据
    public static final short REQUEST_REALDATA = 0x500;
    // 历史数据
    public static final short REQUEST_RAWDATA = 0x506;
    // 获取套接字地址
    public static final short REQUEST_SOCKET_ADDRESS_GET = 0x404;
    // 获取工作模式
    public static final short REQUEST_GET_WORK_MODEL = 0x414;
    // 获取app升级信息
    public static final int REQUEST_GET_UPDATEINFO = 0x457897;

    public static final short POST_PHONE_ONLINE = 0X00;
    public static final short POST_PHONE_OFFLINE = 0X01;
    public static final short POST_OPEN_NOX_LIGHT = 0X02;
    public static final short POST_CLOSE_NOX_LIGHT = 0X03;
    public static final short POST_LOW_POWER_NEW = 0X04;
    public static final short POST_REGULATION = 0X30;
    public static final short POST_PLAY_MUSIC = 0X32;
    public static final short POST_MUSIC_VOICE = 0X31;
    public static final short POST_STOP_MUSIC = 0X33;
    public static final short POST_LIGHT_CONTROL = 0X52;
    public static final short POST_SCENE_CONTROL = 0X51;
    public static final short POST_HISTORY_UPLOAD_STATE = 0X50;
    // 音乐下载外网
    public static final short POST_DOWNLOAD_MUSIC = 0X44;
    public static final short POST_MUSIC_DOWNLOAD_STATE = 0X45;
    public static final short POST_UPLOAD_ENVIRONMENT_DATA = 0X43;
    public static final short POST_DEVICE_NETWORK = 0X42;
    public static final short POST_DEVICE_UPDATE = 0X20;
    public static final short POST_DEVICE_UPDATE_NOTICE = 0X21;
    public static final short POST_SERVER_HAD_SLEEPDATA = 0X22;

    public static final short POST_ADJUST_LIGHT_OVER = 0X34;
    public static final short POST_VIEW_RAW_DATA = 0x0f;
    public static final short POST_STOP_VIEW_RAW_DATA = 0x10;
    public static final short POST_START_VIEW_REALDATA = 0X07;
    public static final short POST_STOP_VIEW_REALDATA = 0X08;
    public static final short POST_START_COLLECT = 0X09;// 开始采集
    public static final short POST_STOP_COLLECT = 0X0a;// 停止采集

    // 助眠器
    public static final short POST_STOP_COLLECT_NEW = 0X0003;

    // 上传预览开始
    public static final short POST_PREVIEW_START = 0X0038;
    // 上传预览结束
    public static final short POST_PREVIEW_STOP = 0X0039;
    // 设置颜色
    public static final short POST_SET_COLOR = 0X003A;

    /**
     * Shares the value 0 with POST_PHONE_ONLINE; the heartbeat helpers use it both as the message
     * type and, in the ACK, as the content.
     */
    public static final short HEARTPACKAGE = 0x00;

    public static final short POST_HELPER_ACTION = 0X37;

    public static final short POST_ALARM_CONTROL = 0X53;
    public static final short POST_MUSIC_CONTROL = 0X54;

    // 特征值
    public static final short SPECIAL_INDENTIFY = (short) 0XC350;
    /**
     * Sender byte written at offset 1 of every frame: bit 0 is always set and a connection code
     * sits from bit 3 up, so the default code 0 gives 0x01.
     */
    public static byte FromCode = (byte) (0X01 | (0X00 << 3));

    /**
     * The shift happens before the byte cast, so only codes 0 to 31 keep all their bits; for
     * example, code 2 gives 0x01 | 0x10 = 0x11.
     */
    public static void setFromCode(byte connNetCode) {
        SocketFrame.FromCode = (byte) (0X01 | connNetCode << 3);
    }

    private static short serialCode = 0;

    /*
     * get serialCode
     */
    public static short createNewSerialCode() {
        // When the counter passes 32767 it overflows to -32768 and is reset to 0, so serials run 1
        // to 32767, then 0, 1 and so on.
        serialCode++;
        if (serialCode < 0) {
            serialCode = 0;
        }
        return serialCode;
    }

    /**
     * The fields follow the wire order used by frame2Byte and byte2Frame; msgStatus is only filled
     * in by byte2Frame and is never written out.
     */
    private byte versonCode;
    private byte from;
    public int gallery;
    private byte type;
    private short frameCount;
    private short frameNum;
    private short serailNo;
    private short specialIndentify;
    private short deviceType;
    private short msgType;
    private short msgStatus;
    private byte[] msgContent;

    /**
     * The total is 23 plus the content length, or 27 plus it when the device fields are present;
     * this matches frame2Byte's output when an int encodes to 4 bytes, a short to 2 and FRAME_END
     * to 4.
     */
    public int getPakcageSize() {
        // Counts 6 bytes for version, from and gallery, then 1 type byte and the fixed fields,
        // the special identifier and device type when frame2Byte writes them, plus the content.
        return 6 + 1 + 2 + 2 + 2 + 2 + 4 + 4 + msgContent.length
                + (getSpecialIndentify() != 0 ? 2 : 0) + (getDeviceType() != 0 ? 2 : 0);
    }

    /*
     * convert SocketFrame to byte array
     */
    public static byte[] frame2Byte(SocketFrame bean) {
        List<Byte> bbList = new ArrayList<Byte>();
        bbList.add(bean.versonCode);
        // The static FromCode is written here, so the from value that createFrames sets on the
        // frame does not reach the output.
        bbList.add(FromCode);
        addInt2List(bean.gallery, bbList);
        bbList.add(bean.type);
        addShort2List(bean.frameCount, bbList);
        addShort2List(bean.frameNum, bbList);
        addShort2List(bean.getSerailNo(), bbList);
        // The identifier and device type are written only when non-zero, and createFrames always
        // sets the two together, so byte2Frame can detect them at offset 13.
        if (bean.getSpecialIndentify() != 0) {
            addShort2List(bean.getSpecialIndentify(), bbList);
        }
        if (bean.getDeviceType() != 0) {
            addShort2List(bean.getDeviceType(), bbList);
        }
        addShort2List(bean.msgType, bbList);
        for (int i = 0; i < bean.msgContent.length; i++) {
            bbList.add(bean.msgContent[i]);
        }
        // The CRC covers every byte from the version through the content, and FRAME_END is
        // appended after it, outside the checksum.
        CRC32 crc = new CRC32();
        byte[] bb = new byte[bbList.size()];
        for (int i = 0; i < bb.length; i++) {
            bb[i] = bbList.get(i);
        }
        crc.update(bb);
        // The int cast keeps the low 32 bits of the CRC, which are then written as four bytes.
        int crcValue = (int) (crc.getValue() & 0xffffffff);
        addInt2List(crcValue, bbList);

        byte[] ends = FRAME_END.getBytes();
        for (int i = 0; i < ends.length; i++) {
            bbList.add(ends[i]);
        }
        byte[] pacg = new byte[bbList.size()];
        for (int i = 0; i < pacg.length; i++) {
            pacg[i] = bbList.get(i);
        }
        return pacg;
    }

    /*
     * create frame for a byte array
     */
    public static List<SocketFrame> createFrames(byte[] msg, byte type, short msgType, short deviceType) {
        // A fresh serial is taken once per call, so all frames of one message carry the same
        // serial number.
        return createFrames(msg, type, msgType, deviceType, createNewSerialCode());
    }

    /**
     * Four-byte marker that ends every serialized frame; MyQueue copies its bytes when
     * constructed, so a later change only affects queues created afterwards.
     */
    public static String FRAME_END = "$_@-";

    public static List<SocketFrame> createFrames(byte[] msg, byte type, short msgType, short deviceType,
            short serialCode) {
        List<ByteBuffer> pieces = new ArrayList<ByteBuffer>();
        // A ring of 4 slots is full at 3 bytes, so the scan looks for only the first three bytes
        // of FRAME_END.
        MyQueue queue = new MyQueue(4);
        List<Integer> cutPoints = new ArrayList<Integer>();
        int i = 0;
        for (i = 0; i < msg.length; i++) {
            boolean written = queue.write(msg[i]);

            if (!written) {
                LogUtil.logE(" createPackage is wrong");
            }
            if (queue.isFull()) {
                if (queue.TryToMatchEnd()) {
                    // i - 2 is the index of the first of the three matched bytes. For the bytes
                    // "ab$_@cd", the match completes at i = 4, so the cut point is 2 and the
                    // pieces are "ab" and "$_@cd".
                    cutPoints.add(i - 2);
                    queue.clear();
                } else {
                    queue.read();
                }
            }
        }
        int pieceStart = 0;
        for (i = 0; i < cutPoints.size(); i++) {
            int index = cutPoints.get(i);
            // Each piece runs from the previous cut point up to this one, so the marker bytes stay
            // at the start of the following piece; a marker at index 0 gives an empty first piece.
            ByteBuffer bBuffer = ByteBuffer.allocate(index - pieceStart);
            ((Buffer) bBuffer).position(0);
            bBuffer.put(msg, pieceStart, index - pieceStart);
            pieces.add(bBuffer);
            pieceStart = index;
        }
        // Takes the bytes after the last cut point, or the whole message when there are no cut
        // points.
        if (pieceStart < msg.length) {
            ByteBuffer bBuffer = ByteBuffer.allocateDirect(msg.length - pieceStart);
            ((Buffer) bBuffer).position(0);
            bBuffer.put(msg, pieceStart, msg.length - pieceStart);
            pieces.add(bBuffer);
        }
        List<SocketFrame> results = new ArrayList<SocketFrame>();
        // Pieces are empty only when msg is empty, which the else branch below turns into one
        // frame with no content.
        if (pieces.size() > 0) {
            for (short frameNum = 0; frameNum < pieces.size(); frameNum++) {
                SocketFrame bean = new SocketFrame();
                if (deviceType != 0) {
                    bean.setDeviceType(deviceType);
                    bean.setSpecialIndentify(SPECIAL_INDENTIFY);
                    LogUtil.logE("新协议");
                } else {
                    LogUtil.logE("旧协议");
                }
                bean.setSerailNo(serialCode);
                bean.setFrameCount((short) pieces.size());
                bean.setFrameNum(frameNum);
                bean.setFrom((byte) 0x01);
                // Login requests are sent on channel 0, because ChannelID is used for every other
                // message type.
                if (msgType == REQUEST_LOGIN || msgType == REQUEST_LOGIN_BY_USER) {
                    bean.setGallery(0);
                } else {
                    bean.setGallery(ChannelID);
                }
                // The buffer has only been written to, so its limit still equals its capacity;
                // flip then sets the limit to the full position and rewinds to 0, so every byte is
                // copied. The calls go through Buffer so the compiled method signature also
                // matches older runtimes.
                byte[] bb = new byte[pieces.get(frameNum).limit()];
                ((Buffer) pieces.get(frameNum)).flip();
                for (int j = 0; j < bb.length; j++) {
                    bb[j] = pieces.get(frameNum).get();
                }
                bean.setMsgContent(bb);
                bean.setMsgType(msgType);
                bean.setType(type);
                bean.setVersonCode((byte) 0x00);
                results.add(bean);
            }
        } else {
            SocketFrame bean = new SocketFrame();
            if (deviceType != 0) {
                bean.setDeviceType(deviceType);
                bean.setSpecialIndentify(SPECIAL_INDENTIFY);
                LogUtil.logE("新协议");
            } else {
                LogUtil.logE("旧协议");
            }
            bean.setSerailNo(serialCode);
            bean.setFrameCount((short) 1);
            bean.setFrameNum((short) 0);
            bean.setFrom((byte) 0x01);
            bean.setGallery(ChannelID);
            byte[] bb = new byte[0];
            bean.setMsgContent(bb);
            bean.setMsgType(msgType);
            bean.setType(type);
            bean.setVersonCode((byte) 0x00);
            results.add(bean);
        }
        return results;
    }

    /**
     * Appends the bytes from ByteUtils in the order it returns them; frame2Byte relies on that for
     * the wire layout.
     */
    public static void addInt2List(int source, List<Byte> to) {
        byte[] bb = ByteUtils.int2byte(source);
        for (int i = 0; i < bb.length; i++) {
            to.add(bb[i]);
        }
    }

    public static void addShort2List(short souce, List<Byte> to) {
        byte[] bb = ByteUtils.short2byte(souce);
        for (int i = 0; i < bb.length; i++) {
            to.add(bb[i]);
        }
    }

    /*
     * create Bean and fill value for the protocol
     */
    public static SocketFrame byte2Frame(byte[] pcg) {
        // 23 bytes is the smallest plain frame: a 15-byte header, no content, a 4-byte CRC and a
        // 4-byte end marker.
        if (pcg == null || pcg.length < (9 + 2 + 2 + 2 + 4 + 4)) {
            return null;
        }
        SocketFrame bean = new SocketFrame();
        bean.setVersonCode(pcg[0]);
        bean.setFrom(pcg[1]);
        bean.setGallery(ByteUtils.byte2Int(pcg, 2));
        bean.setType(pcg[6]);
        bean.setFrameCount(ByteUtils.byte2short(pcg, 7));
        bean.setFrameNum(ByteUtils.byte2short(pcg, 9));
        bean.setSerailNo(ByteUtils.byte2short(pcg, (9 + 2)));
        short sepecailIndentify = ByteUtils.byte2short(pcg, 9 + 2 + 2);
        // The two layouts are told apart only by the short at offset 13: it is the identifier in
        // the extended layout and the message type in the plain one.
        if (sepecailIndentify == SPECIAL_INDENTIFY) {
            // The extended layout puts 4 more header bytes in front of the content, so it needs at
            // least 27 bytes.
            if (pcg.length < (9 + 2 + 2 + 2 + 2 + 2 + 4 + 4)) {
                return null;
            }
            bean.setDeviceType(ByteUtils.byte2short(pcg, 9 + 2 + 2 + 2));
            bean.setSpecialIndentify(SPECIAL_INDENTIFY);
            bean.setMsgType(ByteUtils.byte2short(pcg, 9 + 2 + 2 + 2 + 2));
            // Content is everything between the 19-byte header and the trailing 8 bytes of CRC and
            // marker; a 30-byte extended frame yields 3 content bytes, read from offset 19.
            byte[] content = new byte[pcg.length - (9 + 2 + 2 + 2 + 2 + 2 + 4 + 4)];
            for (int i = 0; i < content.length; i++) {
                content[i] = pcg[i + (9 + 2 + 2 + 2 + 2 + 2)];
            }
            // The first two content bytes are read as the message status; content shorter than two
            // bytes gives status 0.
            bean.msgStatus = content.length >= 2 ? ByteUtils.byte2short(content, 0) : (short) 0;

            bean.setMsgContent(content);
        } else {
            bean.setMsgType(ByteUtils.byte2short(pcg, 9 + 2 + 2));
            // In the plain layout the content starts at offset 15, so a 25-byte frame yields 2
            // content bytes.
            byte[] content = new byte[pcg.length - (9 + 2 + 2 + 2 + 4 + 4)];
            for (int i = 0; i < content.length; i++) {
                content[i] = pcg[i + (9 + 2 + 2 + 2)];
            }
            bean.msgStatus = content.length >= 2 ? ByteUtils.byte2short(content, 0) : (short) 0;
            bean.setMsgContent(content);
        }

        return bean;
    }

    /**
     * Sends a POST heartbeat with no content and a new serial number, using the plain layout
     * because deviceType is 0. Empty content always produces exactly one frame.
     */
    public static void sendHeartFrames(SocketHelper helper) throws IOException {
        List<SocketFrame> frames = SocketFrame.createFrames(new byte[0], SocketFrame.TYPE_POST, HEARTPACKAGE,
                (short) 0, createNewSerialCode());
        for (int i = 0; i < frames.size(); i++) {
            helper.writeBytes(SocketFrame.frame2Byte(frames.get(i)));
        }
    }

    /**
     * Builds an ACK that echoes the received serial number and carries HEARTPACKAGE as its
     * content, so the reply can be matched to the heartbeat it answers.
     */
    public static List<SocketFrame> getResponeHeartFrames(short seralNo) {
        return SocketFrame.createFrames(ByteUtils.short2byte(HEARTPACKAGE),
                SocketFrame.TYPE_ACK, HEARTPACKAGE, (short) 0, seralNo);
    }

    public byte getVersonCode() {
        return versonCode;
    }

    public void setVersonCode(byte versonCode) {
        this.versonCode = versonCode;
    }

    public byte getFrom() {
        return from;
    }

    public void setFrom(byte from) {
        this.from = from;
    }

    public int getGallery() {
        return gallery;
    }

    public void setGallery(int gallery) {
        this.gallery = gallery;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(short frameCount) {
        this.frameCount = frameCount;
    }

    public short getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(short frameNum) {
        this.frameNum = frameNum;
    }

    public short getSerailNo() {
        return serailNo;
    }

    public void setSerailNo(short serailNo) {
        this.serailNo = serailNo;
    }

    public short getMsgType() {
        return msgType;
    }

    public void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    public byte[] getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(byte[] msgContent) {
        this.msgContent = msgContent;
    }

    @Override
    public String toString() {
        return "{" + "verCode:" + versonCode + ",from:" + from + ",gallery:" + gallery + ",type:" + type
                + ",fCount:" + frameCount + ",fNum:" + frameNum + ",fXuHao:" + serailNo + ",msgType:0x"
                + Integer.toHexString(msgType) + ",deviceType:0x" + Integer.toHexString(deviceType) + ",msgContent:"
                + Arrays.toString(msgContent) + "}";
    }

    public short getSpecialIndentify() {
        return specialIndentify;
    }

    public void setSpecialIndentify(short specialIndentify) {
        this.specialIndentify = specialIndentify;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public short getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(short msgStatus) {
        this.msgStatus = msgStatus;
    }

}
