/*
 * XXTEA block cipher over little-endian 32-bit words. encrypt appends the original byte length as
 * an extra word, encrypts all the words together and returns them all as bytes. decrypt reverses
 * the rounds and cuts the output back to that stored length. Empty input comes back unchanged, and
 * a key shorter than four words is padded with zero words.
 */
package co.kr.tortara.util;

public final class XxteaCipher {
    private static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] encrypt(byte[] data, byte[] key)
    {
        if (data.length != 0)
        {
            // Five bytes give two data words plus a length word of 5, so the output is 12 bytes.
            int[] binData = bytesToInts(data, true);
            int[] binKey = bytesToInts(key, false);
            int binLength = binData.length - 1;

            if (binLength > 0)
            {
                int sum = 0;
                int delta = 0x9e3779b9;
                int e;
                int index;
                int datum;
                int prevDatum;

                if (binKey.length < 4)
                {
                    int [] temp4 = new int[4];
                    System.arraycopy(binKey, 0, temp4, 0, binKey.length);
                    binKey = temp4;
                }

                datum = binData[binLength];
                // Rounds fall as the word count rises: 3 words give 6 + 52 / 3 = 23 rounds.
                int q = 6 + 52 / (1 + binLength);
                while (q-- > 0) {
                    sum += delta;
                    e = (sum >>> 2) & 3;
                    for (index = 0; index < binLength; index++) {
                        prevDatum = binData[index+1];

                        // datum holds the just-updated word to the left and prevDatum the word to
                        // the right; Java binds + tighter than ^, so the key and sum terms are
                        // added before the shift mix is xored in.
                        binData[index] += (datum ^ binKey[index & 3 ^ e]) + (prevDatum ^ sum)^((((datum >>> 5) ^ (prevDatum << 2)) + ((prevDatum >>> 3) ^ (datum << 4))));
                        datum = binData[index];
                    }

                    prevDatum = binData[0];
                    // The last word wraps around and uses word 0 as its right neighbour.
                    binData[binLength] += (datum ^ binKey[(index & 3) ^ e]) + (prevDatum ^ sum)^
                            ((((datum >>> 5) ^ (prevDatum << 2)) + ((prevDatum >>> 3) ^ (datum << 4))));
                    datum = binData[binLength];
                }
            }

            data = intsToBytes(binData, false);
        }

        return data;
    }

    public static byte[] decrypt(byte[] data, byte[] key)
    {
        byte[] ret = {0};

        if (data.length != 0)
        {
            try
            {
                int[] binData, binKey;
                int binLength, datum, prevDatum, delta, q, e;
                int index;

                binData = bytesToInts(data, false);
                binKey = bytesToInts(key, false);
                binLength = binData.length - 1;

                if (binLength > 0)
                {
                    if (binKey.length < 4)
                    {
                        int [] temp4 = new int[4];
                        System.arraycopy(binKey, 0, temp4, 0, binKey.length);
                        binKey = temp4;
                    }

                    datum = binData[0];
                    delta = 0x9e3779b9;
                    q = 6 + 52 / (1 + binLength);
                    // Starts from the sum the encrypt loop ended on; the int product wraps just as
                    // the repeated additions did, and subtracting delta each round brings it back
                    // to exactly 0.
                    int sum = (q * delta);

                    while (sum != 0)
                    {
                        e = (sum >>> 2) & 3;

                        for (index = binLength; index > 0; --index)
                        {
                            prevDatum = binData[index-1];
                            datum = binData[index] - ((datum ^ sum) + (prevDatum ^ binKey[index & 3 ^ e])^
                                    (((prevDatum >>> 5) ^ (datum << 2)) + ((datum >>> 3) ^ (prevDatum << 4))));
                            binData[index] = datum;
                        }

                        prevDatum = binData[binLength];
                        datum = binData[0] -= (prevDatum ^ binKey[index & 3 ^ e]) + (datum ^ sum)^
                                (((prevDatum >>> 5) ^ (datum << 2)) + ((datum >>> 3) ^ (prevDatum << 4)));

                        sum -= delta;
                    }
                }

                data = intsToBytes(binData, true);
            }
            catch (Exception e)
            {
                // Any exception during decryption returns the single byte {0}.
                ret = new byte[] { 0 };
                data = ret;
            }
        }

        return data;
    }

    private static byte[] intsToBytes(int[] data, boolean includeLength)
    {
        byte[] ret = {0};
        int n = data.length << 2;

        if (includeLength)
        {
            // The last word is the stored byte length. A value above the available bytes returns
            // the single byte {0}, and a negative one throws in the array allocation and also
            // yields {0}.
            int k = data[data.length - 1];

            if (k > n)
            {
                // stored length exceeds the available data: corrupt input
                return ret;
            }
            n = k;
        }

        try
        {
            ret = new byte[n];

            for (int index = 0; index < n; ++index)
            {
                // Byte index picks word index >>> 2 and bits (index & 3) * 8 upward, the reverse
                // of bytesToInts.
                int data2 = data[index >>> 2];
                data2 >>>= (index & 3) << 3;
                data2 &= 0xff;
                ret[index] = (byte) data2;
            }
        }
        catch (Exception o)
        {
            ret = new byte[] { 0 };
        }

        return ret;
    }

    private static int[] bytesToInts(byte[] b, boolean addLength)
    {
        // Rounds up, so 5 bytes need 2 words.
        int n = ((b.length & 3) == 0 ? (b.length >>> 2) : ((b.length >>> 2) + 1));
        (new int[1])[0] = 0;
        int[] data;

        if (addLength)
        {
            data = new int[n + 1];
            data[n] = b.length;
        }
        else
        {
            data = new int[n];
        }

        try
        {
            // Masking with 0xff stops a negative byte from sign-extending over the higher bytes of
            // its word.
            for (int index = 0, length = b.length; index < length; ++index)
                data[index >>> 2] |= (b[index] & 0xff) << ((index & 3) << 3);
        }
        catch (Exception o)
        {
            data = new int[] { 0 };
        }

        return data;
    }
}
