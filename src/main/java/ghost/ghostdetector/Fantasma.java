/*
 * Holds one ghost's state as plain mutable fields: a float position, a size category, a
 * transparency level, two flags and a tesla value; nothing is validated or derived.
 */
package ghost.ghostdetector;

public class Fantasma {
	/**
	 * Size categories for tamanio; the constructor and setter accept any int, not only these
	 * three.
	 */
	public static final int CHICO=0;
	public static final int MEDIANO=1;
	public static final int GRANDE=2;
	
	private float posX;
	private float posY;
	private int tamanio;
	private int transparencia;
	private boolean mostrado;
	private boolean pasoBarra;
	private float tesla;
	
	
	
	/**
	 * Starts with transparency 0 and both flags false; only position, size and tesla come from the
	 * caller.
	 */
	public Fantasma(float pX, float pY, int tam,float t)
	{
		posX=pX;
		posY=pY;
		tamanio=tam;
		transparencia=0;
		mostrado=false;
		pasoBarra=false;	 	
		tesla=t;
	}
	
	public boolean isPasoBarra() {
		return pasoBarra;
	}
	public void setPasoBarra(boolean pasoBarra) {
		this.pasoBarra = pasoBarra;
	}
	public boolean isMostrado() {
		return mostrado;
	}
	public void setMostrado(boolean mostrado) {
		this.mostrado = mostrado;
	}



	public int getTransparencia() {
		return transparencia;
	}
	public void setTransparencia(int transparencia) {
		this.transparencia = transparencia;
	}
	public float getPosX() {
		return posX;
	}
	public void setPosX(float posX) {
		this.posX = posX;
	}
	public float getPosY() {
		return posY;
	}
	public void setPosY(float posY) {
		this.posY = posY;
	}
	public int getTamanio() {
		return tamanio;
	}
	public void setTamanio(int tamanio) {
		this.tamanio = tamanio;
	}
	public float getTesla() {
		return tesla;
	}
	public void setTesla(float tesla) {
		this.tesla = tesla;
	}
}
