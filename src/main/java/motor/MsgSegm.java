/*
 * Message fixed to the NUEVO_SEG tag, carrying one SegmentoEnviar in segm.
 */
package motor;

public class MsgSegm extends Mensaje{

	private static final long serialVersionUID = 4423431362178356822L;
	public SegmentoEnviar segm;
	
	public MsgSegm(SegmentoEnviar seg)
	{
		super(Mensaje.Ident.NUEVO_SEG);
		segm = seg;
	}


}
