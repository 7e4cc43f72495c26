/*
 * Checks the byte framing in DataOptUtil and ServiceOfCom without a link. frame() encodes an
 * outgoing frame from SendDeviceData, and receive() feeds bytes one at a time into the receive
 * parser. The tests cover frame layout, parsing of split and corrupted input, and the write queue
 * that the compare fills. setUp replaces both device data copies and clears the send queue and the
 * parser's head and count state, because all of these are static and would otherwise carry over
 * between tests.
 */
package com.lannolia.power_su.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.DataStruct_Device;
import com.lannolia.power_su.service.ServiceOfCom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The frame rules that both link directions and the compare rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Before
    public void setUp() {
        DataStruct.RcvDeviceData = new DataStruct_Device();
        DataStruct.SendDeviceData = new DataStruct_Device();
        DataStruct.SendbufferList.clear();
        DataStruct.U0HeadFlg = 0;
        DataStruct.U0HeadCnt = 0;
        DataStruct.U0DataCnt = 0;
    }

    /**
     * Fills the static SendDeviceData header and the first data.length bytes of Buf, then calls
     * SendDataToDevice(true), which returns the encoded frame without queuing it, as the first
     * test shows; Buf bytes past data.length keep what an earlier call left.
     */
    private static byte[] frame(int frameType, int type, int ch, int dataID, int... data) {
        DataStruct_Device d = DataStruct.SendDeviceData;
        d.FrameType = frameType;
        d.DeviceID = 1;
        d.UserID = 0;
        d.DataType = type;
        d.ChannelID = ch;
        d.DataID = dataID;
        d.DataLen = data.length;
        System.arraycopy(data, 0, d.Buf, 0, data.length);
        return DataOptUtil.SendDataToDevice(true);
    }

    /**
     * Masks each byte to 0..255 before passing it on, since Java bytes are signed; for example,
     * 0xEE would otherwise arrive as -18.
     */
    private static void receive(byte[] bytes) {
        for (byte b : bytes) {
            ServiceOfCom.ReceiveDataFromDevice(b & 0xFF, 5);
        }
    }

    @Test
    public void aFrameCarriesHeadHeaderDataChecksumAndEnd() {
        // Expected layout: four head bytes, the header starting with the frame type, data from
        // index 14, a checksum equal to the XOR of every byte from the frame type to the last data
        // byte (zero bytes drop out), and 0xAA as the end byte.
        byte[] f = frame(0xA1, 9, 5, 0, 0x10, 0x20);
        assertArrayEquals(new byte[]{0x13, 0x13, 0x13, (byte) 0xEE, (byte) 0xA1, 1, 0, 9, 5, 0, 0, 0, 2, 0, 0x10, 0x20,
                (byte) (0xA1 ^ 1 ^ 9 ^ 5 ^ 2 ^ 0x10 ^ 0x20), (byte) 0xAA}, f);
        // Building with true leaves the queue empty, while calling with false queues the frame
        // built from the unchanged SendDeviceData, so it equals f.
        assertEquals(0, DataStruct.SendbufferList.size());
        DataOptUtil.SendDataToDevice(false);
        assertArrayEquals(f, DataStruct.SendbufferList.get(0));
    }

    @Test
    public void aFrameSplitAcrossReadsOrFillingTheBufferIsTakenAndOneWithABadChecksumOrEndIsNot() {
        byte[] reply = frame(0x53, 9, 5, 0, 0, 0, 0, 0, 0, 9, 0, 0);  // noise threshold 9
        receive(new byte[]{0, 0x13, 0x55});                            // noise before the head
        // Cutting after 7 bytes splits the frame inside its header, so the parser must keep its
        // state between calls.
        receive(Arrays.copyOfRange(reply, 0, 7));
        receive(Arrays.copyOfRange(reply, 7, reply.length));
        assertEquals(9, DataStruct.RcvDeviceData.SYS.noisegate_t);

        byte[] badChecksum = frame(0x53, 9, 5, 0, 0, 0, 0, 0, 0, 7, 0, 0);
        // Flips one bit of the checksum byte, while the next frame replaces the 0xAA end byte
        // instead.
        badChecksum[badChecksum.length - 2] ^= 1;
        byte[] badEnd = frame(0x53, 9, 5, 0, 0, 0, 0, 0, 0, 7, 0, 0);
        badEnd[badEnd.length - 1] = 0x55;
        receive(badChecksum);
        receive(badEnd);
        // Still 9, so neither corrupted frame, both carrying 7, was applied.
        assertEquals(9, DataStruct.RcvDeviceData.SYS.noisegate_t);

        receive(frame(0x53, 5, 0, 0, new int[499]));                  // data up to the buffer's end
        // A valid frame that follows the full-length one must still parse, showing the parser is
        // back at its start.
        receive(frame(0x53, 9, 5, 0, 0, 0, 0, 0, 0, 11, 0, 0));
        assertEquals(11, DataStruct.RcvDeviceData.SYS.noisegate_t);
    }

    @Test
    public void theCompareQueuesAWriteOfEachChangedBlockOnceAndNoOther() {
        DataStruct_Device rcv = DataStruct.RcvDeviceData;
        // Five fields are changed in the received copy, and the compare is expected to queue one
        // write frame for each changed block, five here, and copy the changes into SendDeviceData.
        rcv.SYS.main_vol = 300;
        rcv.SYS.out12_spk_type = 3;
        rcv.MUSIC.EQ[2].level = 500;
        rcv.OUT_CH[3].releaseTime = 77;
        rcv.OUT_CH[5].delay = 900;
        // Reset so the assert below shows that the compare sets the send flag.
        DataStruct.U0SendFrameFlg = 0;

        DataOptUtil.ComparedToSendData(true);

        assertEquals(1, DataStruct.U0SendFrameFlg);
        assertEquals(5, DataStruct.SendbufferList.size());
        // Each queued frame equals what frame() builds for the same block as a write (0xA1); the
        // first one is the system block holding main_vol 300 as 44 + 1 × 256.
        assertArrayEquals(frame(0xA1, 9, 5, 0, 44, 1, 20, 0, 0, 0, 1, 0), DataStruct.SendbufferList.get(0));
        // Output 4 (index 3) uses block 4/3 with data ID 32, and the release time 77 is its fifth
        // data byte.
        assertArrayEquals(frame(0xA1, 4, 3, 32, 0, 0, 0, 0, 77, 0, 0, 0), DataStruct.SendbufferList.get(3));
        byte[] delays = DataStruct.SendbufferList.get(4);
        assertEquals(0x84, delays[14 + 10] & 0xFF);                   // 900 = 0x384, output 6
        assertEquals(3, delays[14 + 11]);
        assertEquals(500, DataStruct.SendDeviceData.MUSIC.EQ[2].level);

        // A second compare queues nothing, because the changes were copied into SendDeviceData and
        // the two copies now agree.
        DataOptUtil.ComparedToSendData(true);
        assertEquals(5, DataStruct.SendbufferList.size());
    }
}
