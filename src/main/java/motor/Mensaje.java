/*
 * A serializable message that carries only a kind tag; subclasses fix the tag and add a payload.
 */
package motor;

import java.io.Serializable;

public class Mensaje implements Serializable{
	
	private static final long serialVersionUID = -3294822648652998226L;
	public static enum Ident{MARCADOR, NUEVO_SEG};
	Ident id;
	public Mensaje(Ident ide)
	{
		id = ide;
	}
	public Ident getTipo()
	{
		return id;
	}

}
