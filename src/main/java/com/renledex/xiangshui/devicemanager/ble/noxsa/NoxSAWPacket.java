/*
 * Defines request packets for the sleep device. Each packet is a BasePacket whose fillBuffer
 * writes its fields into a caller-supplied ByteBuffer and returns that same buffer. The packets
 * cover aromatherapy timer lists, sleep-aid operations, one-key start and stop, the aromatherapy
 * duration, the night light and server settings. Several packets start with a version byte of 1.
 * The buffer needs enough room left for what each packet writes, or ByteBuffer's put throws.
 */
package com.renledex.xiangshui.devicemanager.ble.noxsa;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.List;

public class NoxSAWPacket extends Nox2Packet {

    // ============================业务数据结构====================================

    public static class AromatherapyTimerReq extends DataPacket.BasePacket {
        public INoxManager.AromatherapyTimeCmd cmd;
        public List<AromathrapyTimer> timers;


        public AromatherapyTimerReq(INoxManager.AromatherapyTimeCmd cmd, List<AromathrapyTimer>timers) {
            this.cmd = cmd;
            this.timers = timers;
        }
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put((byte)1); //版本
            buf.put(cmd.value); //命令
            //时间数据，根据命令进行填充
            if (cmd == INoxManager.AromatherapyTimeCmd.ADD_LIST || cmd == INoxManager.AromatherapyTimeCmd.UPDATE_LIST) {
                if (timers == null || timers.size() == 0) {
                    throw new RuntimeException("指令" + cmd + "要求timers参数必须传入至少一个数据");
                }
                buf.put((byte)timers.size()); //定时器数量
                for (AromathrapyTimer timer:timers) {
                    timer.fillbuffer(buf);
                }
            } else if (cmd == INoxManager.AromatherapyTimeCmd.DELETE_ONE
                || cmd == INoxManager.AromatherapyTimeCmd.ENABLE_ONE
                || cmd == INoxManager.AromatherapyTimeCmd.DISABLE_ONE
            ) {
                if (timers == null || timers.size() <= 0) {
                    throw new RuntimeException("指令" + cmd + "要求timers参数必须传入一个数据");
                }
                //只填充序列号
                buf.putLong(timers.get(0).seqId);
            }
            // Any command outside both groups writes only the version and command bytes.
            return buf;
        }
    }

    public static class SleepAidOperationReq extends DataPacket.BasePacket {
        public byte operation;
        public byte lightControl;
        public byte musicControl;
        public INoxManager.AromatherapySpeed speed;

        public SleepAidOperationReq(){
        }

        public SleepAidOperationReq(byte operation, byte lightControl, byte musicControl, INoxManager.AromatherapySpeed speed) {
            this.operation = operation;
            this.lightControl = lightControl;
            this.musicControl = musicControl;
            this.speed = speed;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Nothing is read here; the buffer comes back with its position unchanged.
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put(operation);
            buf.put(lightControl);
            buf.put(musicControl);
            // speed is optional: the packet is three bytes without it and four with it.
            if (speed != null) {
                buf.put(speed.value);
            }
            return buf;
        }
    }

    public static class SA_4_AromatherapyLastTimeReq extends DataPacket.BasePacket {
        public AromathrapyTimer timer;

        public SA_4_AromatherapyLastTimeReq(AromathrapyTimer timer) {
            this.timer = timer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put((byte) 1); //版本
            // Only the low byte of countMin is written, so 90 fits unchanged while 300 (0x12C) is
            // sent as 44.
            buf.put((byte)timer.countMin);
            return buf;
        }
    }

    /**
     * 一键开始/停止助眠
     */
    public static class OneKeyPerationReq extends DataPacket.BasePacket{
        boolean isStart;
        INoxManager.SleepAidCtrlMode mode;
        INoxManager.AromatherapySpeed speed;
        NoxLight light;

        public OneKeyPerationReq(boolean isStart, INoxManager.SleepAidCtrlMode mode, INoxManager.AromatherapySpeed speed, NoxLight light) {
            this.isStart = isStart;
            this.mode = mode;
            this.speed = speed;
            this.light = light;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            byte val = 0;
            // The flag byte holds start or stop in bit 0 and mode.value in bits 4 to 7. For
            // example, a start with mode value 2 gives 0x21. mode must be non-null.
            val |= ((byte)(isStart?1:0)); //操作 最低位0x01
            val |= ((byte)(mode.value<<4)); //控制模式 高4位
            buf.put(val);
            // Speed, brightness and light mode follow only on a start with both speed and light
            // set. A stop sends just the flag byte.
            if (isStart && speed != null && light != null) {
                buf.put(speed.value);
                buf.put(light.brightness); //亮度
                light.fillLightMode(buf); // 彩灯模式
            }
            return buf;
        }
    }

    public static class LightNightReq extends DataPacket.BasePacket {
        NoxLight light;

        public LightNightReq(NoxLight light) {
            // Rejecting a null light here lets fillBuffer read its fields without checks.
            if (light == null) {
                throw new RuntimeException("LightNightReq 灯光参数为空，无法初始化");
            }
            this.light = light;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer oBuf) {
            // Layout is a version byte, brightness, the four channels r, g, b and w, and a 2-byte
            // duration, which makes 8 bytes in all.
            oBuf.put((byte)1);
            oBuf.put(light.brightness);
            oBuf.put(light.r);
            oBuf.put(light.g);
            oBuf.put(light.b);
            oBuf.put(light.w);
            oBuf.putShort(light.getContinueTime());
            return oBuf;
        }
    }

    /**
     * 告诉睡眠仪连接哪个服务器
     */
    public static class NetSetReq extends DataPacket.BasePacket {
        public INoxManager.ServerNetType type;
        public String ip;
        public short port;
        public String httpHost;

        public NetSetReq(INoxManager.ServerNetType type, String ip, short port, String httpHost) {
            this.type = type;
            this.ip = ip;
            this.port = port;
            this.httpHost = httpHost;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put((byte) 1); //版本
            buf.put(type.value);
            // Layout is version, server type, the ip bytes passed through ByteUtils.to32Bytes, a
            // 2-byte port, and the httpHost bytes passed through to64Bytes.
            buf.put(ByteUtils.to32Bytes(ByteUtils.str2Byte(ip)));
            buf.putShort(port);
            buf.put(ByteUtils.to64Bytes(ByteUtils.str2Byte(httpHost)));
            return buf;
        }
    }
}
