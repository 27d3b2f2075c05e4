/*
 * Message fixed to the MARCADOR tag, carrying one integer in puntos.
 */
package motor;

public class MsgMarc extends Mensaje{

	private static final long serialVersionUID = 4423431362178356822L;
	public int puntos;
	
	public MsgMarc(int punt)
	{
		super(Mensaje.Ident.MARCADOR);
		puntos = punt;
	}


}
