/*
 * Names three AES key lengths: 128, 192 and 256 bits.
 */
package bluetooth3;

public enum AesKeySize {
	AES_128_BITS,
	AES_192_BITS,
	AES_256_BITS
}
