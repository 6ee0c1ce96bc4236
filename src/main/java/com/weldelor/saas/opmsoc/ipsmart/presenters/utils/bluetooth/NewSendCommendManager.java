/*
 * Runs a single-shot UHF inventory over a pair of Bluetooth streams. inventoryRealTime writes one
 * command frame, then reads frames until the reader's end response arrives or the wait budget runs
 * out. Incoming frames are found by the head byte, sized from their big-endian length field, and
 * kept only if the end byte and checksum match. buildFrame and checksum apply the same layout when
 * sending. waitLeft is per-instance state reset by each inventory, so one manager must not run two
 * inventories at once.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙UHF读写器的命令：发送盘存命令，接收标签通知
 * <p>
 * 帧格式（两个方向相同，长度为大端）：
 * <pre>
 *   BB | 类型(1) | 命令(1) | 长度(2) | 数据(长度个字节) | 校验(1) | 7E
 *   类型：00 命令（手机→读写器），01 应答（读写器→手机），02 通知（读写器→手机）
 *   校验：从“类型”到数据最后一个字节，各字节之和的低8位
 * </pre>
 * 单次盘存（命令 22）：
 * <pre>
 *   手机→读写器：BB 00 22 00 00 22 7E
 *   读写器→手机：每读到一个标签一帧通知，数据为标签的EPC   BB 02 22 00 n EPC(n字节) 校验 7E
 *               盘存结束一帧应答，数据为读到的标签数     BB 01 22 00 01 标签数 校验 7E
 *   例：EPC为"A001"（41 30 30 31）的标签：BB 02 22 00 04 41 30 30 31 FA 7E，随后 BB 01 22 00 01 01 25 7E
 * </pre>
 * 校验不对或命令不符的帧丢弃；超过 TIMEOUT 毫秒没有收到盘存结束应答，以已收到的标签为结果。
 */
public class NewSendCommendManager {

    public static final byte HEAD = (byte) 0xBB;
    public static final byte END = 0x7E;
    public static final byte TYPE_COMMAND = 0x00;
    public static final byte TYPE_RESPONSE = 0x01;
    public static final byte TYPE_NOTICE = 0x02;
    public static final byte CMD_INVENTORY = 0x22;

    /**
     * 一次盘存等待读写器应答的最长时间（毫秒）
     */
    public static final int TIMEOUT = 1000;
    /**
     * Poll step in milliseconds. With TIMEOUT 1000, an inventory allows at most 100 empty polls.
     */
    private static final int POLL = 10;

    private InputStream in;
    private OutputStream out;
    /**
     * Milliseconds of waiting left. Only time with no data available is counted, so a reader that
     * keeps sending frames can make an inventory last longer than TIMEOUT of wall time.
     */
    private int waitLeft;

    public NewSendCommendManager(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * 单次盘存
     *
     * @return 读到的标签；没有标签或超时为空表
     */
    public List<InventoryInfo> inventoryRealTime() {
        List<InventoryInfo> list = new ArrayList<InventoryInfo>();
        try {
            out.write(buildFrame(TYPE_COMMAND, CMD_INVENTORY, new byte[0]));
            out.flush();
            // Set after the write, so time spent writing does not count against TIMEOUT.
            waitLeft = TIMEOUT;
            byte[] frame;
            // readFrame gives null on timeout or interrupt, which ends the loop with whatever tags
            // were collected.
            while ((frame = readFrame()) != null) {
                // Index 2 holds the command and index 1 the type. Frames for other commands are
                // skipped without ending the loop.
                if (frame[2] != CMD_INVENTORY) {
                    continue;
                }
                if (frame[1] == TYPE_NOTICE) {
                    // The EPC is the data part, from index 5 up to the checksum at length - 2. An
                    // 11-byte notice with length 4 yields bytes 5 to 8.
                    list.add(new InventoryInfo(Arrays.copyOfRange(frame, 5, frame.length - 2)));
                } else if (frame[1] == TYPE_RESPONSE) {
                    // The end response stops reading. The result is the notices received so far,
                    // whatever tag count the response carries.
                    break;
                }
            }
        } catch (IOException e) {
            // A read or write failure is treated as a lost link. The shared streams are cleared
            // and CONNECT_INTERRUPT is sent, but the tags read so far are still returned.
            ConnectedThread.connectionLost();
        }
        return list;
    }

    /**
     * 组帧
     */
    public static byte[] buildFrame(byte type, byte cmd, byte[] data) {
        // The 7 extra bytes are head, type, cmd, two length bytes, checksum and end.
        byte[] frame = new byte[data.length + 7];
        frame[0] = HEAD;
        frame[1] = type;
        frame[2] = cmd;
        // The length is big-endian, so 300 data bytes give 0x01 then 0x2C.
        frame[3] = (byte) (data.length >> 8);
        frame[4] = (byte) data.length;
        System.arraycopy(data, 0, frame, 5, data.length);
        // The checksum is computed after the data copy. It reads only indices 1 to length - 3, so
        // whatever is in the last two slots doesn't matter yet.
        frame[frame.length - 2] = checksum(frame);
        frame[frame.length - 1] = END;
        return frame;
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        // Skips the head and the last two bytes. Masking with 0xFF adds each byte as 0 to 255, and
        // the cast keeps the low 8 bits: a sum of 0x125 becomes 0x25.
        for (int i = 1; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 读一个完整、校验正确的帧
     *
     * @return 整帧；超时为null
     */
    private byte[] readFrame() throws IOException {
        while (true) {
            int b = readByte();
            if (b < 0) {
                return null;
            }
            // Any byte other than BB is dropped, so noise or the tail of a broken frame is skipped
            // until the next head.
            if ((byte) b != HEAD) {
                continue;
            }
            byte[] head = new byte[5];
            head[0] = HEAD;
            for (int i = 1; i < 5; i++) {
                if ((b = readByte()) < 0) {
                    return null;
                }
                head[i] = (byte) b;
            }
            // Bytes 3 and 4 give the length. For example, 00 04 gives 4, so the whole frame is 4 +
            // 7 = 11 bytes.
            int length = ((head[3] & 0xFF) << 8) | (head[4] & 0xFF);
            byte[] frame = Arrays.copyOf(head, length + 7);
            for (int i = 5; i < frame.length; i++) {
                if ((b = readByte()) < 0) {
                    return null;
                }
                frame[i] = (byte) b;
            }
            // A frame with a bad end byte or checksum is discarded, and the search for a head goes
            // on from the next unread byte.
            if (frame[frame.length - 1] == END && frame[frame.length - 2] == checksum(frame)) {
                return frame;
            }
        }
    }

    /**
     * 读一个字节，等待时间计入本次盘存的超时
     *
     * @return 字节；超时或流结束为-1
     */
    private int readByte() throws IOException {
        // available() is polled instead of blocking in read(), which bounds the wait. Once a byte
        // is available, read() returns it without waiting.
        while (in.available() == 0) {
            if (waitLeft <= 0) {
                return -1;
            }
            try {
                Thread.sleep(POLL);
            } catch (InterruptedException e) {
                // An interrupt ends the inventory the same way a timeout does.
                return -1;
            }
            waitLeft -= POLL;
        }
        return in.read();
    }
}
