package app.calviza.voice.decoder;

import app.calviza.voice.DefaultStringEncoder;
import app.calviza.voice.PhoneInfo;
import app.calviza.voice.SSIDWiFiInfo;
import app.calviza.voice.StringEncoder;
import app.calviza.voice.Util;
import app.calviza.voice.WiFiInfo;

/**
 * 描述　数据解码器，将16进制字符形式的数据解码
 * 
 */
public class DataDecoder {
	
	public static final int IT_WIFI = 0;
	public static final int IT_SSID_WIFI = 1;
	public static final int IT_PHONE = 2;
	public static final int IT_STRING = 3;
	
    private static StringEncoder stringDecoder = new DefaultStringEncoder();

    /**
     * 获取一个byte中第m位到第n位的比特值。
     * @param b 待获取的byte
     * @param m 起始位，从高位往低位数，从0算。
     * @param n 结束位，不包括n，从高位往低位数，从0算。
     * @return 一个byte，对应的数字存放在低位
     */
    public static byte bitGet(byte b, int m, int n) {
        // b is sign-extended, but the mask keeps only the n - m low bits. Example: 0xB4
        // (10110100), m=2, n=5: shift by 3, mask 0x07, result 6.
        int i = b;
        if (n < 8) {
            i = (i >> (8 - n)); //得到从高位数0～n的数字
        }
        // Expects 0 <= m <= n <= 8; m equal to n gives mask 0 and returns 0.
        byte mask = (byte) (0xFF >> (8 - (n - m))); //得到n～m的数字。
        return (byte) (i & mask); //保存m～n的数字，其他的位置置0
    }

    /**
     * 字节数组获取值的接口。
     * @param bb 字节数组
     * @param l 字节数组偏移量
     * @param m 要获取的起始位
     * @param n 要获取的结束位（不包括）
     * @return 一个字节，对应的数字存放在低位。
     */
    public static byte bitsGet(byte[] bb, int l, int m, int n) {
        int bl = m / 8;
        int br = n / 8;
        if (bl == br) {
            return bitGet(bb[l + bl], m % 8, n % 8);
        }
        int bhm = m % 8;    //得到第m位在字节中的位置
        int bhn = n % 8;    //得到第n位在字节中的位置
        // The field must be at most 8 bits wide. When n is a multiple of 8 the second byte adds
        // nothing but is still read. Example: m=3, n=9 joins bits 3..7 of one byte with bit 0 of
        // the next into 6 bits.
        byte bh = bitGet(bb[bl + l], bhm, 8);   //得到前一个字节中的数字
        byte lowBits = bitGet(bb[br + l], 0, bhn);   //得到后一个字节中的数字
        //组合数字
        return (byte) (lowBits | (bh << bhn));
    }

    /**
     * 数据bytes转String
     * @param bytes 要转换的字节
     * @param offset 转换开始的位置
     * @param length 要转换的长度
     * @return 转换完成的字符串
     */
    public static String bytes2String(byte[] bytes, int offset, int length) {
        return stringDecoder.bytes2String(bytes, offset, length);
    }

    /**
     * 解码数据
     * @param bytes 源数据
     * @param offset 源数据偏移量
     * @param length 源数据长度
     * @param inc 源数据已经处理的长度
     * @param dest 目标字节数组
     * @param poss 目标字节数组的位置
     * @param true_len 目标字节的最大长度，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int decodeData(byte[] bytes, int offset, int length, int[] inc, byte[] dest, int poss, int true_len) {
        // A negative or oversized limit becomes the room left in dest, so from here true_len is
        // never negative.
        int capacity = Math.max(0, dest.length - poss);
        if (true_len < 0 || true_len > capacity) {
            true_len = capacity;
        }
        int[] src_i = {true_len};
        int[] len_i = new int[1];
        byte[] type = new byte[1];
        int total = 0;
        // inc reports only the digits this call consumes; empty input writes nothing and returns
        // 0.
        inc[0] = 0;
        if (length <= 0) {
            return total;
        }

        // Reads one type digit, or two for types 1, 2 and 4, whose length of 1 to 32 then caps the
        // first field within dest.
        hex2Type(bytes, offset, length, inc, type, src_i);
        if (src_i[0] > true_len) {
            src_i[0] = true_len;
        }
        // Types 1, 2 and 4 decode a length-limited field, then a second field from the remaining
        // digits; unknown types return 0.
        byte headType = type[0];

        if (headType == 1) {
            int index;
            int startIndex = inc[0];
            index = hex2Lower(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, src_i[0]);
            total += index;
            inc[0] += len_i[0];

            // The second field starts where the first stopped, in the source via inc and in dest
            // via total, with its limit reduced by total.
            startIndex = inc[0];
            index = hex2Digit(bytes, offset + startIndex, length - startIndex, len_i, dest, poss + total, true_len < 0 ? true_len : true_len - total);
            total += index;
            inc[0] += len_i[0];
        } else if (headType == 2) {
            int index;
            int startIndex = inc[0];
            index = hex2Char64(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, src_i[0]);
            total += index;
            inc[0] += len_i[0];

            startIndex = inc[0];
            index = hex2Digit(bytes, offset + startIndex, length - startIndex, len_i, dest, poss + total, true_len < 0 ? true_len : true_len - total);
            total += index;
            inc[0] += len_i[0];
        } else if (headType == 4) {
            int index;
            int startIndex = inc[0];
            index = hex2Digit(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, src_i[0]);
            total += index;
            inc[0] += len_i[0];
            startIndex = inc[0];
            index = hex2Char64(bytes, offset + startIndex, length - startIndex, len_i, dest, poss + total, true_len < 0 ? true_len : true_len - total);
            total += index;
            inc[0] += len_i[0];
        } else if (headType == 0) {
            int startIndex = inc[0];
            total = hex2Digit(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, true_len);
            inc[0] += len_i[0];
        } else if (headType == 3) {
            int startIndex = inc[0];
            total = hex2Char256(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, true_len);
            inc[0] += len_i[0];
        } else if (headType == 5) {
            int startIndex = inc[0];
            total = hex2Lower(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, true_len);
            inc[0] += len_i[0];
        } else if (headType == 6) {
            int startIndex = inc[0];
            total = hex2Char64(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, true_len);
            inc[0] += len_i[0];
        } else if (headType == 7) {
            int startIndex = inc[0];
            total = hex2Upper(bytes, offset + startIndex, length - startIndex, len_i, dest, poss, true_len);
            inc[0] += len_i[0];
        }
        return total;
    }

    /**
     * 获取数据类型，返回int形式的数据类型
     * @param bytes 含有数据类型的第一个16进制的字节数组首地址
     * @return int形式的数据类型
     */
    public static int decodeInfoType(byte[] bytes) {
        // The type is the first digit's value shifted right by one; its low bit belongs to the
        // length.
        int type;

        type = Util.hexChar2Int(bytes[0]);
        type = type >> 1;

        return type;
    }

    /**
     * 获取手机信息
     * @param len 未使用
     * @param bytes 包含手机信息的16进制数字形成的字节数组
     * @return 返回解码后的手机信息
     */
    public static PhoneInfo decodePhone(int len, byte[] bytes) {
        // Length is 5 bits plus one. Example: digit values 3 and 15 give (1<<4 | 15) + 1 = 32.
        int l = (Util.hexChar2Int(bytes[0]) & 0x1) << 4 | Util.hexChar2Int(bytes[1]);
        l = l + 1;
        int[] inc = {2};
        int[] len_i = new int[1];
        byte[] ssid = new byte[80];
        byte[] pwd = new byte[80];
        int start = inc[0];
        // Skips the two header digits; the nested field has its own type digit and is capped at l
        // outputs.
        int total = decodeData(bytes, start, bytes.length - start, len_i, ssid, 0, l);
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.imei = bytes2String(ssid, 0, total);

        // len_i holds the digits the first field used, so the second begins right after; its -1
        // limit becomes the 80-byte buffer size.
        start = inc[0] + len_i[0];
        inc[0] = start;
        total = decodeData(bytes, start, bytes.length - start, len_i, pwd, 0, -1);
        phoneInfo.phoneName = bytes2String(pwd, 0, total);

        return phoneInfo;
    }

    /**
     * 获取SSIDWiFi信息
     * @param len 未使用
     * @param bytes 包含SSIDWiFi信息的16进制数字形成的字节数组
     * @return 返回解码后的SSIDWiFi信息
     */
    public static SSIDWiFiInfo decodeSSIDWiFi(int len, byte[] bytes) {
        int l = (Util.hexChar2Int(bytes[0]) & 0x1) << 4 | Util.hexChar2Int(bytes[1]);
        l = l + 1;
        int[] inc = {2};
        int[] len_i = new int[1];
        byte[] ssid = new byte[80];
        byte[] pwd = new byte[80];
        int start = inc[0];
        int total = decodeData(bytes, start, bytes.length - start, len_i, ssid, 0, l);
        SSIDWiFiInfo wiFiInfo = new SSIDWiFiInfo();
        wiFiInfo.ssid = bytes2String(ssid, 0, total);

        start = inc[0] + len_i[0];
        inc[0] = start;
        total = decodeData(bytes, start, bytes.length - start, len_i, pwd, 0, -1);
        wiFiInfo.pwd = bytes2String(pwd, 0, total);

        return wiFiInfo;
    }

    /**
     * 获取String对象
     * @param len 未使用
     * @param bytes 包含String对象信息的16进制数字形成的字节数组
     * @return 返回String对象
     */
    public static String decodeString(int len, byte[] bytes) {
        // Input length is enough room, since every decoder emits at most one output per input
        // digit.
        byte[] v = new byte[bytes.length];
        int[] inc = new int[1];

        return bytes2String(v, 0, decodeData(bytes, 1, bytes.length - 1, inc, v, 0, -1));
    }

    /**
     * 获取WiFi对象
     * @param len 未使用
     * @param bytes 包含WiFi对象信息的16进制数字形成的字节数组
     * @return 返回WiFi对象
     */
    public static WiFiInfo decodeWiFi(int len, byte[] bytes) {
        int l = (Util.hexChar2Int(bytes[0]) & 0x1) << 4 | Util.hexChar2Int(bytes[1]);
        l = l + 1;
        int[] inc = {2};
        int[] len_i = new int[1];
        WiFiInfo wiFi = new WiFiInfo();
        // mac is exactly l bytes, so decodeData also clamps the first field to l.
        wiFi.mac = new byte[l];
        byte[] pwd = new byte[80];

        int start = inc[0];
        int total = decodeData(bytes, start, bytes.length - start, len_i, wiFi.mac, 0, l);

        start = inc[0] + len_i[0];
        inc[0] = start;
        total = decodeData(bytes, start, bytes.length - start, len_i, pwd, 0, -1);
        wiFi.pwd = bytes2String(pwd, 0, total);
        return wiFi;
    }

    /**
     * 将16进制字符每两个合并成一个字节，并且将解码得到的数据用byte[]保存。
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标字节数组长度最大值，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Char256(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        // Converts the byte limit to bits: 3 bytes allow 24 bits, which is 6 digits. A zero limit
        // reads nothing.
        return hex2Chars(bytes, nstr, len, inc, destStr, start, true_len > 0 ? true_len * 8 : true_len);
    }

    /**
     * 每6个bit取出并组合，转换为64进制字符。
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标字节数组长度最大值，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Char64(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        // One spare byte lets bitsGet read past a field ending on a byte boundary.
        byte[] mm = new byte[len / 2 + 1];  // 用于存放每个字节的数据

        int mm_len = 0;
        int len_i;

        hex2Chars(bytes, nstr, len, inc, mm, 0, true_len > 0 ? true_len * 6 : true_len);

        while (true_len < 0 || mm_len < true_len) { // 扫描每一个字节，
            // Stops when the next 6-bit field would pass the 4 bits per digit supplied. Example: 5
            // digits give 20 bits, so 3 symbols.
            if ((mm_len + 1) * 6 > len * 4) {
                break;
            }
            destStr[start + mm_len] = Util.int2Char64(bitsGet(mm, 0, mm_len * 6, (mm_len + 1) * 6));    // 根据bit的前后顺序取出bit组成一个数字，根据数字进行选择编码情况
            mm_len++;
            // Digits consumed, rounded up: 3 symbols use 18 bits, so (18 + 3) / 4 = 5.
            len_i = (mm_len * 6 + 3) / 4;
            inc[0] = len_i;
        }
        return mm_len;
    }

    /**
     * 根据目标字节数组的大小，看是否截短源字节数组的长度，最后进行每两个字节合并成一个byte相加
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标数据的最大比特数，小于0表示不限制
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Chars(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        // The limit is in bits; (bits + 3) / 4 rounds up to whole digits, e.g. 30 bits need 8.
        int str_len = true_len < 0 ? len : (true_len + 3) / 4;
        if (str_len > len) {
            str_len = len;
        }
        int mm_len = 0;

        //按字节连接成ASCII码表的原编码
        int i;
        for (i = 0; i < str_len / 2; i++, mm_len++) {
            byte b = (byte) (Util.hexChar2Int(bytes[nstr + i * 2]) << 4 | Util.hexChar2Int(bytes[nstr + i * 2 + 1]));
            destStr[start + i] = b;
        }
        inc[0] = i * 2;
        // An odd last digit fills only the high nibble and still counts as one output byte.
        if (str_len % 2 > 0) {
            inc[0]++;
            byte b = (byte) (Util.hexChar2Int(bytes[nstr + i * 2]) << 4);
            destStr[start + i] = b;
            mm_len++;
        }
        return mm_len;
    }

    /**
     * 将原字节数组直接写在目标字节数组中
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标字节数组长度最大值，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Digit(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        int mm_len = 0;
        int i;
        // Copies digit characters unchanged, one per input, so inc always equals the returned
        // count.
        for (i = 0; i < len; i++) {
            if (true_len < 0 || mm_len < true_len) {
                destStr[start + i] = bytes[nstr + i];
                mm_len++;
            } else {
                break;
            }
        }
        inc[0] = i;
        return mm_len;
    }

    /**
     * 取出小写英文字母相关的bit并组合。
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标字节数组长度最大值，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Lower(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        byte[] mm = new byte[len / 2 + 1];  // 用于存放每个字节的数据

        int mm_len = 0;
        int len_i;

        // 5 bits per letter, 0 giving 'a'. Example: 4 digits hold 16 bits, so 3 letters, and inc
        // becomes (15 + 3) / 4 = 4.
        hex2Chars(bytes, nstr, len, inc, mm, 0, true_len > 0 ? true_len * 5 : true_len);

        while (true_len < 0 || mm_len < true_len) { // 扫描每一个字节
            if ((mm_len + 1) * 5 > len * 4) {
                break;
            }
            int tmp = bitsGet(mm, 0, mm_len * 5, (mm_len + 1) * 5);
            destStr[start + mm_len] = (byte) ('a' + tmp);
            mm_len++;

            len_i = (mm_len * 5 + 3) / 4;
            inc[0] = len_i;
        }
        return mm_len;
    }

    /**
     * 获取类型表示数字，对于类型1、2、4还会读取数据长度。
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param type byte数组，用来返回类型byte值
     * @param true_len int[1]，对于类型1、2、4用来返回数据长度
     * @return 类型数据的长度
     */
    public static int hex2Type(byte[] bytes, int nstr, int len, int[] inc, byte[] type, int[] true_len) {
        // For types 1, 2 and 4 the next digit is also read, so the input needs two digits there.
        byte d = (byte) (Util.hexChar2Int(bytes[nstr]) >> 1);
        type[0] = d;
        inc[0] = 1;
        if (d == 1 || d == 2 || d == 4) {
            true_len[0] = (Util.hexChar2Int(bytes[nstr]) & 0x1) << 4 | Util.hexChar2Int(bytes[nstr + 1]);
            true_len[0] = true_len[0] + 1;
            inc[0] = 2;
            return 2;
        }
        return 1;
    }

    /**
     * 取出大写英文字母相关的bit并组合。
     * @param bytes 源字节数组
     * @param nstr 源字节数组偏移量
     * @param len 源字节数组要读取的长度
     * @param inc int[1]，用来返回原字节数组读取长度
     * @param destStr 目标字节数组
     * @param start 目标字节数组偏移量
     * @param true_len 目标字节数组长度最大值，总是不要超过该值
     * @return 经过解码后生成的新的字节数组的长度
     */
    public static int hex2Upper(byte[] bytes, int nstr, int len, int[] inc, byte[] destStr, int start, final int true_len) {
        byte[] mm = new byte[len / 2 + 1];  // 用于存放每个字节的数据

        int mm_len = 0;
        int len_i;

        // Same layout as hex2Lower, but value 0 gives 'A'.
        hex2Chars(bytes, nstr, len, inc, mm, 0, true_len > 0 ? true_len * 5 : true_len);

        while (true_len < 0 || mm_len < true_len) { // 扫描每一个字节
            if ((mm_len + 1) * 5 > len * 4) {
                break;
            }
            int tmp = bitsGet(mm, 0, mm_len * 5, (mm_len + 1) * 5);
            destStr[start + mm_len] = (byte) ('A' + tmp);
            mm_len++;

            len_i = (mm_len * 5 + 3) / 4;
            inc[0] = len_i;
        }
        return mm_len;
    }


    public static void main(String[] args) {
        System.out.println(decodeString(0, "a99d124481324a6".getBytes()));
        System.out.println(decodeString(0, "67468697320697320612074657374".getBytes()));
        System.out.println(decodeString(0, "631323334353637383930d6d0cec4".getBytes()));
        System.out.println(decodeString(0, "89012345678982082081f7dd771c7182081f7df7df7df7df7f2820820820820820820bc".getBytes()));
    }

    /**
     * 设置数据解码器
     * @param decoder 要设置的数据解码器
     */
    public static void setStringDecoder(StringEncoder decoder) {
        // Must not be null, since every later bytes2String call in the process goes through it.
        stringDecoder = decoder;
    }

}
