package barcode.maxicode;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import barcode.common.BitImage;
import barcode.common.DecodeResult;
import barcode.reedsolomon.GaloisField;
import barcode.reedsolomon.RsDecoder;

/**
 * MaxiCode 解码器
 */
public final class MaxiCodeDecoder {

    public final RsDecoder rsDecoder;

    public MaxiCodeDecoder() {
        rsDecoder = new RsDecoder(GaloisField.MAXICODE_FIELD);
    }

    /**
     * <p>Decodes a MaxiCode from the given bit image.</p>
     *
     * @param bits the MaxiCode bit image
     * @param hints decoding hints
     * @return text and bytes encoded within the MaxiCode
     * @throws FormatException   if the MaxiCode cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    public DecodeResult decode(BitImage bits, Map<DecodeHintType,?> hints)
            throws FormatException, ChecksumException {

        // Codewords 0-19 are the primary block (10 data, 10 error-correction). The secondary block
        // starts at index 20.
        byte[] codewords = new CodewordReader(bits).readCodewords();

        // The primary block must be corrected before reading the mode, because the mode sits in
        // its first codeword.
        correctErrors(codewords, 0, 10, 10, 0);
        // The mode is held in the low four bits.
        int mode = codewords[0] & 0x0F;

        byte[] datawords;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                // Modes 2-4 have 84 data and 40 error-correction codewords, interleaved. Even and
                // odd halves are corrected separately, each with 42 data and 20 error-correction
                // codewords.
                correctErrors(codewords, 20, 84, 40, 1);
                correctErrors(codewords, 20, 84, 40, 2);
                // 10 primary plus 84 secondary data codewords gives 94.
                datawords = new byte[94];
                break;
            case 5:
                // Mode 5 has 68 data and 56 error-correction codewords, split into halves of 34
                // and 28.
                correctErrors(codewords, 20, 68, 56, 1);
                correctErrors(codewords, 20, 68, 56, 2);
                // 10 primary plus 68 secondary data codewords gives 78.
                datawords = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }

        System.arraycopy(codewords, 0, datawords, 0, 10);
        // Skips the primary error-correction codewords at indices 10-19.
        System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

        return BitStreamParser.decode(datawords, mode);
    }

    /**
     * Mode 0 corrects all codewords as one block. Mode 1 takes even offsets from start and mode 2
     * takes odd ones. For example, start 20 with mode 2 uses indices 21, 23 and so on.
     */
    public final void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
        int codewords = dataCodewords + ecCodewords;

        // in EEC+2 mode, only use even or odd codewords
        int divisor = mode == 0 ? 1 : 2;

        int[] codewordsInts = new int[codewords / divisor];
        for (int i = 0; i < codewords; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
            }
        }
        try {
            rsDecoder.decode(codewordsInts, ecCodewords / divisor);
        } catch (ReedSolomonException ignored) {
            // Any Reed-Solomon failure is reported as a ChecksumException.
            throw ChecksumException.getChecksumInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        // We don't care about errors in the error-correction codewords
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
            }
        }
    }

}
