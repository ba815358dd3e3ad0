package draderex;

/**
 * Holds one camera preview frame: its raw bytes, its dimensions and its image format code.
 */
public class Preview {

	public byte[] data;
	public int wight;
	public int height;
	public int format;

	public Preview(byte[] data, int wight, int height, int format) {
		this.data = data;
		this.wight = wight;
		this.height = height;
		this.format = format;
	}
	
}
