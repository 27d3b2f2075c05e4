/*
 * Serializable bundle pairing a Segmento with a user name and an int color; MsgSegm holds one as
 * its payload.
 */
package motor;

import java.io.Serializable;

public class SegmentoEnviar implements Serializable{
	private static final long serialVersionUID = 2680308201785956801L;

	public String user;
	public Segmento segm;
	public int color;
	
	public SegmentoEnviar(String us, Segmento seg, int c) 
	{
		user=us;
		segm=seg;
		color=c;
	}
}
