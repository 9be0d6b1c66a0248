/*
 * Runs a full-screen radar display: the activity loads scaled bitmaps, sounds and a help
 * preference, then hosts an inner view that redraws itself every frame and a background thread
 * that moves and respawns ghost markers. The static estadoAplicacion field is the state machine
 * they share: iniciarTransicion and touchSkins set it, the view's draw routine picks a screen from
 * it, and touch and back-key handlers move it between off, fading, on, settings, skin list and
 * skin loading. The orientation sensor writes the compass angle, which the drawing code uses to
 * turn the dial and place the sweep. Ghost positions come from fixed tables indexed by the clock's
 * seconds, and their count comes from the hour. Stopping the activity ends the thread and
 * restarting starts a new one, while destroying it recycles the bitmaps and kills the process.
 */
package ghost.ghostdetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ryuvnbyumt.lnzpupcfea159601.AdCallbackListener;
import com.ryuvnbyumt.lnzpupcfea159601.AdView;
import com.ryuvnbyumt.lnzpupcfea159601.Airpush;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Implements the legacy SensorListener callback, so orientation readings arrive through
 * onSensorChanged; onResume registers the listener and onStop removes it.
 */
public class GhostRadarActivity extends Activity implements SensorListener{

	/**
	 * Screen states; ESTADO_CARGANDO is the fade between off and on in either direction, and
	 * ESTADO_CAMBIANDO is shown while a new skin is decoded.
	 */
	public static final int ESTADO_APAGADO    = 0;
	public static final int ESTADO_CARGANDO   = 1;
	public static final int ESTADO_PRENDIDO   = 2;
	public static final int ESTADO_CONFIGURACION   = 3;
	public static final int ESTADO_CAMBIANDO 		= 4;
	public static final int ESTADO_SKINS 			= 5;
	/**
	 * Skin indexes into the resource arrays built in crearSkin; SKIN_2 has no ring image and gets
	 * a drawn grid background instead.
	 */
	public static final int SKIN_0 					= 0;
	public static final int SKIN_1 					= 1;
	public static final int SKIN_2 					= 2;
	/**
	 * Current screen state; every change except the one in touchSkins goes through
	 * iniciarTransicion, and the view reads it on each frame to choose what to draw.
	 */
	public static  int estadoAplicacion 			= ESTADO_APAGADO;
	/**
	 * Dialog ids for showDialog; DIALOG_INFO_MENU, RATE_MENU and MORE_APPS_MENU also serve as
	 * options-menu item ids.
	 */
	private static final int DIALOG_INFO   	= 0;
	private static final int DIALOG_INFO_MENU   	= 1;
	private static final int RATE_MENU   	= 2;
	private static final int DIALOG_SALIR   = 3;
	private static final int DIALOG_GET_PRO   = 4;
	/**
	 * Sound ids registered with the SoundManager in cargarSonidos and played through hacerSonido.
	 */
	private static final int SONIDO_BOTON   = 1;
	private static final int SONIDO_ENCENDIDO   = 2;
	private static final int SONIDO_BEEP   		= 3;
	private static final int SONIDO_APAGADO   	= 4;
	private static final int MORE_APPS_MENU   	= 5;
	/**
	 * Toggled from the settings screen; static because hacerSonido is static.
	 */
	private static boolean sonidosActivados; 	
	/**
	 * Compass azimuth in degrees from the orientation sensor, used to turn the dial and offset the
	 * ghost bearings.
	 */
	private static float valorBrujula;  
	public static boolean appEjecutada = false;
	private RadarView       vistaRadar;
	/**
	 * mPaint carries each revealed ghost's fading alpha, iPaint the sweep's fade alpha,
	 * iPaintRadar draws the dial and ring, and verde draws the SKIN_2 grid.
	 */
	private Paint           mPaint = new Paint();
	private Paint verde = new Paint();
	private Paint           iPaint = new Paint();
	private Paint           iPaintRadar = new Paint();
	/**
	 * Sweep angle in degrees, advanced by 3 per sweep frame and reset to 0 at 360, so one
	 * revolution takes 120 drawn frames.
	 */
	int anguloBarrido=0;
	/**
	 * Sweep alpha from 0 to 255, stepped by 3 per frame while fading; 255 means fully on.
	 */
	int transparencia=0;
	int skinSeleccionado = SKIN_0;
	/**
	 * Side of the square power and settings buttons in pixels, about a quarter of the screen
	 * width; also the hit-box size used by touchOtro.
	 */
	float ladoBoton;
	/**
	 * Direction of the current fade: true fades the sweep in towards ESTADO_PRENDIDO, false fades
	 * it out towards ESTADO_APAGADO.
	 */
	private boolean subirTransparencia;
	/**
	 * Set on ACTION_DOWN inside a button and cleared on every ACTION_UP, so a button acts only
	 * when both down and up land on it; also selects the pressed image.
	 */
	boolean encendidoPulsado;
	boolean configPulsado;
	/**
	 * Whether the radar is switched on; chooses the power button image and whether a ghost being
	 * revealed beeps.
	 */
	boolean encendido;
	private boolean mostrarAyuda;
	int fps;
	int fpsAux;
	long tFPSAnterior;
	/**
	 * Holds up to three ghosts; the polling thread changes it only while holding the view's lock,
	 * which onDraw also holds.
	 */
	ArrayList<Fantasma> fantasmas;
	int anchoPantalla,altoPantalla;
	public static SoundManager sonidos;
	
	/**
	 * Relative ghost positions indexed by the current second, one X and one Y table per ghost
	 * slot; dameFantasma1 to dameFantasma3 scale an entry by max, and the X entry also chooses the
	 * ghost size.
	 */
	static final float relX1[] = new float[] { 0.40660107F, -0.31744778F, 0.9588323F, 0.2829554F, 0.1506002F, 0.42589074F, -0.9078062F, 0.73662347F, -0.4941339F, 0.13864309F, 0.8760873F, -0.7417692F, 0.29360092F, 0.057202935F, 0.15946478F, -0.26060927F, 0.76259094F, 0.50326014F, 0.982309F, 0.6386857F, 0.65821797F, 0.077254474F, 0.727984F, 0.21844411F, 0.95302176F, 0.5241602F, 0.37411863F, 0.11407113F, -0.5124108F, -0.44057012F, 0.81884354F, 0.58172894F, -0.6012612F, -0.11165565F, 0.8490999F, 0.6958334F, 0.61920565F, 0.45259506F, 0.29856908F, 0.20004028F, 0.7772703F, 0.41429746F, -0.7838276F, 0.27657807F, 0.18302304F, 0.71514684F, 0.006705582F, -0.92868733F, 0.691931F, 0.26091957F, -0.11087793F, 0.93682855F, 0.19504797F, 0.29977566F, 0.78169113F, 0.5187771F, 0.2762875F, 0.3125323F, 0.049976528F, 0.5987268F };
    static final float relY1[] = new float[] { 0.59280175F, 0.83934045F, 0.9806748F, 0.90552324F, -0.009892583F, 0.104730666F, -0.749727F, -0.32014883F, -0.4273848F, 0.42090207F, 0.15834635F, -0.72590154F, 0.85607034F, 0.59387296F, 0.07005519F, 0.83007395F, 0.67891455F, 0.5084484F, 0.99148166F, 0.7334862F, 0.47379702F, 0.9506099F, -0.9013437F, 0.73016095F, 0.2987911F, 0.056659937F, 0.69332874F, 0.17488587F, 0.93239635F, 0.53711635F, 0.2774272F, 0.40437108F, 0.6060761F, 0.808985F, 0.72774184F, 0.2264986F, 0.053524196F, 0.44621664F, -0.57065225F, 0.30773818F, -0.9328827F, 0.76528317F, -0.50272745F, 0.0014842153F, 0.5514383F, 0.19782507F, 0.32226068F, -0.059346616F, 0.8186059F, -0.30199748F, 0.17868638F, 0.66136134F, 0.77074724F, 0.24728787F, 0.3113528F, 0.8882245F, 0.16629565F, 0.32491565F, 0.4145077F, 0.0179348F };
    static final float relX2[] = new float[] { 0.07779759F, 0.44960195F, 0.5617257F, 0.30382818F, -0.5896537F, 0.3303228F, 0.4346922F, 0.933449F, 0.7626245F, 0.65400475F, 0.39144903F, 0.024892926F, 0.50895834F, -0.2668271F, 0.112801135F, 0.85275364F, 0.6131307F, 0.18211925F, 0.9396297F, 0.7713135F, 0.37352526F, 0.5764341F, 0.055482924F, 0.81263506F, 0.6418106F, 0.12408441F, 0.78368604F, 0.70826215F, 0.9998208F, -0.85013753F, 0.32017314F, 0.077325284F, -0.8147695F, 0.759283F, 0.58630854F, 0.15959698F, 0.91710746F, 0.65491F, -0.24647301F, 0.9864256F, 0.09079492F, 0.62384987F, 0.4530254F, 0.024163902F, -0.692093F, 0.40436846F, 0.9063502F, 0.8247487F, 0.30666417F, 0.06739956F, 0.16890234F, 0.684041F, -0.44441807F, 0.36353326F, -0.86264837F, 0.5997343F, -0.16836447F, 0.81685805F, 0.6460336F, -0.23437166F };
    static final float relY2[] = new float[] { 0.9811978F, -0.91679513F, 0.24561965F, -0.04836744F, -0.8035559F, -0.7077649F, 0.9811351F, -0.02504778F, 0.8633828F, 0.59368944F, 0.7350238F, 0.24950367F, 0.18406934F, 0.44816577F, 0.16138738F, 0.3018968F, 0.86847734F, 0.91856754F, 0.09976202F, 0.2045322F, 0.6438498F, 0.048825562F, 0.11463928F, -0.35464197F, 0.6082182F, 0.21586263F, 0.03818643F, 0.20468956F, 0.7195278F, 0.9734623F, 0.7622045F, 0.36913234F, -0.6562901F, 0.80013275F, 0.4074189F, 0.38615954F, -0.63973576F, 0.9645755F, -0.9353779F, 0.18859577F, 0.42895675F, 0.6857579F, 0.47163355F, 0.9861134F, -0.3685857F, 0.49048448F, 0.2826665F, 0.26427376F, 0.5207166F, 0.65492725F, 0.9478182F, 0.20390272F, -0.7187409F, 0.69533163F, 0.4869405F, 0.08813506F, 0.3781594F, 0.5227187F, 0.78027934F, 0.2936414F };
	
    static final float relX3[] = new float[] { 0.7553125F, 0.36441803F, -0.43050408F, 0.44493377F, -0.9289992F, 0.6668018F, 0.9609548F, 0.119975924F, -0.94489396F, 0.016799271F, 0.8639913F, 0.045271814F, 0.94912255F, -0.013545752F, -0.23091608F, 0.30366683F, 0.8549254F, 0.112572014F, -0.29421085F, 0.103506446F, 0.3768766F, -0.06068629F, 0.12475121F, 0.120419145F, 0.21646106F, 0.8318598F, -0.8536856F, -0.105598986F, 0.15527308F, 0.94235253F, 0.87244695F, 0.12651032F, 0.05087155F, 0.19054312F, 0.019145489F, 0.46383792F, 0.3121332F, 0.83795065F, -0.115305126F, 0.38903356F, 0.086173356F, -0.29038668F, 0.26272035F, 0.29196984F, 0.57219094F, 0.45346713F, -0.6362238F, 0.6318918F, -0.18386698F, -0.4357804F, 0.07951772F, 0.516327F, 0.07045215F, 0.32523215F, 0.24959344F, 0.5036568F, 0.055631995F, -0.65754324F, 0.8749136F, 0.31616622F };
    static final float relY3[] = new float[] { -0.1875388F, 0.43576556F, 0.16386485F, 0.32360262F, 0.4904641F, 0.09810859F, 0.62230563F, 0.525798F, 0.85833466F, 0.10967487F, -0.016836524F, 0.9013804F, 0.34265822F, 0.502396F, 0.21633428F, -0.14535373F, 0.49222338F, 0.30729538F, 0.5562562F, -0.21598625F, 0.93838084F, 0.91524386F, -0.7961618F, 0.3311522F, 0.050107002F, 0.377541F, 0.6149776F, -0.58798504F, -0.65849984F, 0.5598422F, 0.18978888F, 0.7958712F, 0.23805535F, 0.36145842F, 0.35202384F, 0.5193725F, 0.5099379F, 0.39304852F, -0.2994935F, 0.19468921F, -0.6340068F, 0.3712362F, -0.81342036F, -0.6939799F, 0.87960315F, 0.9486418F, 0.22599632F, 0.6979639F, -0.070231795F, 0.31955093F, 0.035639167F, 0.38788366F, 0.012240589F, 0.61961275F, 0.36928248F, 0.6652271F, 0.6375607F, 0.7868643F, 0.0365417F, 0.9626946F };
    
    /**
     * Images of the current skin, replaced together by crearSkin.
     */
    Bitmap radar;
    Bitmap barrido;
    Bitmap fondo;
    Bitmap aro;
    Bitmap cargandoSkins;
    Bitmap skins;
    Bitmap fantasmaC;
    Bitmap fantasmaM;
    Bitmap fantasmaG;
    Bitmap botonPlayOn;
    Bitmap botonPlayPulsado;
    Bitmap botonPlayOff;
    Bitmap botonConfigOn;
    Bitmap botonConfigPulsado;
    Bitmap menuInfo;
    Bitmap menuRate;
    Bitmap menuSkins;
    Bitmap menuSonidosOn;
    Bitmap menuSonidosOff;
    Bitmap headerConfig;
    /**
     * Six unscaled ghost frames from which fantasmaC, fantasmaM and fantasmaG are rescaled as a
     * revealed ghost fades.
     */
    Bitmap fantasmaV0;
    Bitmap fantasmaV1;
    Bitmap fantasmaV2;
    Bitmap fantasmaV3;
    Bitmap fantasmaV4;
    Bitmap fantasmaV5;
    private SensorManager mSensorManager;
    /**
     * max bounds ghost coordinates around the centre, and min is the smallest coordinate before it
     * gets pushed outward; both are set from the screen width in onCreate.
     */
    int max;
    int min;
    private LinearLayout publicidad;
    private Airpush airpush ;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      	// requestWindowFeature has to be called before setContentView, so it runs ahead of it
      	// here.
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
      	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        anchoPantalla = dm.widthPixels;
        altoPantalla = dm.heightPixels;
        System.out.println("GHOST RADAR---------------------------:ancho Pantalla:"+anchoPantalla); 
        // Left-to-right integer maths gives width squared over eight: for a 480-pixel width, 240 *
        // 480 = 115200, halved twice is 28800, square root 169, minus 48 gives max 121, and min is
        // 40.
        max = (int) Math.sqrt(anchoPantalla/2*anchoPantalla/2/2);
        max = max - anchoPantalla/10;
        min = anchoPantalla/12;
        System.out.println("GHOST RADAR---------------------------:max:"+max); 
        // Reads the help flag before the check at the end of onCreate uses it.
        cargarConfiguracion();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		setContentView(R.layout.main);

		// Airpush solo se crea una vez
		if(airpush==null){
			System.out.println("creando air....");
			airpush = new Airpush(this.getApplicationContext(), adCallbackListener);
		}
		// Starts the ad SDK's push and icon ads and builds an interstitial ad view whose callbacks
		// only log.
		airpush.startPushNotification(false);				
		airpush.startIconAd();
		AdView adView = new AdView(
	                GhostRadarActivity.this, "inappad"
	                , "interstitial", 45, false, false, "left_to_right");
		adView.setAdListener(adlistener);
	    LinearLayout contenedor = (LinearLayout) findViewById(R.id.contenedor);

		verde.setColor(Color.GREEN);
		verde.setTextAlign(Paint.Align.CENTER);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		iPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		iPaintRadar.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Bitmaps are decoded after the screen size is known, because each is scaled from
		// anchoPantalla and altoPantalla, and before the view exists, because its thread and first
		// frame use them.
		crearImagenes();
		// Sounds are loaded before any state change that can play them.
		cargarSonidos();
		sonidosActivados = true;
		anguloBarrido   = 0;
		// Starts in the off state with the sweep fully transparent.
		iniciarTransicion(ESTADO_APAGADO);
		// Creating the view also builds the ghost list and starts its polling thread.
		vistaRadar = new RadarView(getApplicationContext());
		contenedor.addView(vistaRadar);
		// Shows the first-run help unless the user has opted out, which sacarAyuda stores.
		if (mostrarAyuda) {
			showDialog(DIALOG_INFO);
		}
		
	}
	/**
	 * Entering ESTADO_APAGADO zeroes the sweep alpha. Entering ESTADO_CARGANDO from off starts a
	 * fade-in with the power-on sound, and from any other state except settings it starts a
	 * fade-out with the power-off sound. Coming back from settings keeps the previous direction
	 * and alpha, so the fade resumes where it stopped: alpha 255 rising ends at once in on, and
	 * alpha 0 falling ends at once in off.
	 */
	private void iniciarTransicion(int aEstado) {
		switch (aEstado) {
		case ESTADO_APAGADO:
			transparencia = 0;
			iPaint.setAlpha(transparencia);
			break;
		case ESTADO_CARGANDO:
			if (estadoAplicacion != ESTADO_CONFIGURACION) {
				if (estadoAplicacion == ESTADO_APAGADO) {
					subirTransparencia = true;
					hacerSonido(SONIDO_ENCENDIDO);
				}else{
					hacerSonido(SONIDO_APAGADO);
					subirTransparencia = false;
				}
			}
			break;
		default:
			break;
		}
		// Stored last so the checks above compare against the state being left.
		estadoAplicacion = aEstado;
	}
	/**
	 * Registers each sound id with its raw resource; hacerSonido needs this to have run, since it
	 * uses the static sonidos.
	 */
	private void cargarSonidos() {
		sonidos = new SoundManager(); 
		sonidos.initSounds(getApplicationContext());
		sonidos.addSound(SONIDO_BOTON, R.raw.button);
		sonidos.addSound(SONIDO_ENCENDIDO, R.raw.encendido);
		sonidos.addSound(SONIDO_BEEP, R.raw.beep);
		sonidos.addSound(SONIDO_APAGADO, R.raw.apagar);
	}
	/**
	 * Plays a registered sound unless sounds are switched off in settings.
	 */
	public static void hacerSonido(int indice) {
		if (sonidosActivados) {
			sonidos.playSound(indice);
		}
	}
	/**
	 * Scales every fixed image to the screen: ghost frames to a tenth, an eighth and a sixth of
	 * the width, buttons to ladoBoton square, menu strips and header to full width by a fifth of
	 * the height, and the skin list to the full screen. It ends by loading SKIN_2 as the starting
	 * skin.
	 */
	private void crearImagenes() {
		fantasmaV0  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v0);
		fantasmaV1  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v1);
		fantasmaV2  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v2);
		fantasmaV3  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v3);
		fantasmaV4  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v4);
		fantasmaV5  = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.fantasma_v5);
		fantasmaC  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/10, anchoPantalla/10, true);
		fantasmaM  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/8, anchoPantalla/8, true);
		fantasmaG  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/6, anchoPantalla/6, true);
		// For a 480-pixel width this is 480 / 3.855, about 124.5, truncated to 124 when the button
		// bitmaps are scaled.
		ladoBoton = anchoPantalla / 3.855f;
		System.out.println("LADO BOTON:"+ladoBoton);
		// BOTONES
		botonConfigOn = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.boton_config);
		botonConfigOn = Bitmap.createScaledBitmap(botonConfigOn, (int)ladoBoton, (int)ladoBoton, true);
		botonConfigPulsado = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.boton_config_pulsado);
		botonConfigPulsado = Bitmap.createScaledBitmap(botonConfigPulsado, (int)ladoBoton, (int)ladoBoton, true);
		botonPlayOff = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.boton_prender_off);
		botonPlayOff = Bitmap.createScaledBitmap(botonPlayOff, (int)ladoBoton, (int)ladoBoton, true);
		botonPlayOn = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.boton_prender_on);
		botonPlayOn = Bitmap.createScaledBitmap(botonPlayOn, (int)ladoBoton, (int)ladoBoton, true);
		botonPlayPulsado = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.boton_prender_pulsado);
		botonPlayPulsado = Bitmap.createScaledBitmap(botonPlayPulsado, (int)ladoBoton, (int)ladoBoton, true);
		// MENUS
		menuInfo = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.menu_getinfo);
		menuInfo = Bitmap.createScaledBitmap(menuInfo, anchoPantalla, altoPantalla/5, true);
		menuRate = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.menu_rate);
		menuRate = Bitmap.createScaledBitmap(menuRate, anchoPantalla, altoPantalla/5, true);
		menuSkins = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.menu_skins);
		menuSkins = Bitmap.createScaledBitmap(menuSkins, anchoPantalla, altoPantalla/5, true);
		menuSonidosOff = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.menu_sound_off);
		menuSonidosOff = Bitmap.createScaledBitmap(menuSonidosOff, anchoPantalla, altoPantalla/5, true);
		menuSonidosOn = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.menu_sound_on);
		menuSonidosOn = Bitmap.createScaledBitmap(menuSonidosOn, anchoPantalla, altoPantalla/5, true);
		// FIN MENU
		headerConfig = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.header_config);
		headerConfig = Bitmap.createScaledBitmap(headerConfig, anchoPantalla, altoPantalla/5, true);
		skins = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.skins);
		skins = Bitmap.createScaledBitmap(skins, anchoPantalla, altoPantalla, true);
		cargandoSkins = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.cargando_skin);
		cargandoSkins = Bitmap.createScaledBitmap(cargandoSkins, anchoPantalla/2, anchoPantalla/8, true);
		crearSkin(SKIN_2);
	}
	/**
	 * Loads the dial, sweep and background for skin index 0 to 2 after recycling the previous
	 * ones. The ring array has only two entries, so SKIN_2 skips the ring; the previous ring stays
	 * loaded, and pintarAro does not draw it for that skin.
	 */
	private void crearSkin(int skin) {
		System.out.println("CREANDO SKIN: "+skin);
		// Set first because pintarFondo and pintarAro branch on it.
		skinSeleccionado = skin;
		int radares[] = new int[]{R.drawable.radar_7,R.drawable.radar_8,R.drawable.radar_9};
		int barridos[] = new int[]{R.drawable.barrido_7,R.drawable.barrido_8,R.drawable.barrido_9};
		int fondos[] = new int[]{R.drawable.fondo_7,R.drawable.fondo_8,R.drawable.fondo_9};
		int aros[] = new int[]{R.drawable.aro_7,R.drawable.aro_8};
		reciclar(radar);
		reciclar(barrido);
		reciclar(fondo);
		radar = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), radares[skin]);
		radar = Bitmap.createScaledBitmap(radar, anchoPantalla, anchoPantalla, true);
		barrido = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), barridos[skin]);
		barrido = Bitmap.createScaledBitmap(barrido, anchoPantalla, anchoPantalla, true);
		fondo = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), fondos[skin]);
		fondo = Bitmap.createScaledBitmap(fondo, anchoPantalla, altoPantalla, true);
		// el skin 2 no tiene aro
		if (skin != SKIN_2) {
			reciclar(aro);
			aro = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), aros[skin]);
			aro = Bitmap.createScaledBitmap(aro, anchoPantalla, anchoPantalla, true);
		}
	}
	/**
	 * Tolerates null because the skin images are null before the first crearSkin.
	 */
	private void reciclar(Bitmap img) {
		if (img != null) {
			img.recycle();
		}
	}
	/**
	 * The activity builds each dialog once for showDialog and reuses it for later calls with the
	 * same id; an unknown id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INFO:
			dialog = new AlertDialog.Builder(GhostRadarActivity.this)
					.setIcon(R.drawable.logo)
					.setTitle(R.string.alert_info)
					.setMessage(R.string.alert_mensage)
					.setPositiveButton(R.string.alert_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
	
									})
									.setNegativeButton(R.string.alert_no_mostrar_mas, new DialogInterface.OnClickListener() {
		
										public void onClick(DialogInterface dialog, int whichButton) {
											sacarAyuda();
										}
	
									}).create();
			break;
		case DIALOG_INFO_MENU:
			dialog = new AlertDialog.Builder(GhostRadarActivity.this)
					.setIcon(R.drawable.logo)
					.setTitle(R.string.alert_info)
					.setMessage(R.string.alert_mensage)
					.setPositiveButton(R.string.alert_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create();
			break;
		// Yes finishes the activity, which leads to onDestroy and the process kill in limpiarTodo.
		case DIALOG_SALIR:
			dialog = new AlertDialog.Builder(GhostRadarActivity.this)
			.setIcon(R.drawable.logo)
			.setTitle("Are you sure?")
			.setMessage("Do you really want to quit?")
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		// Offered when the upper part of the skin list is tapped; Yes opens the store page of the
		// pro app.
		case DIALOG_GET_PRO:
			dialog = new AlertDialog.Builder(GhostRadarActivity.this)
			.setIcon(R.drawable.logo)
			.setTitle(R.string.alert_info_get_pro)
			.setMessage(R.string.alert_get_pro)
			.setPositiveButton(R.string.alert_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/" +
							"store/apps/details?id=ghost.ghostdetectorpro"));
							startActivity(intent); 
						}
					})
					.setNegativeButton(R.string.alert_no_tks, new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
						
						}
					}).create();
			break;
		}
		return dialog;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids reuse the dialog and menu constants that onOptionsItemSelected switches on.
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, DIALOG_INFO_MENU, Menu.NONE, getString(R.string.alert_info));
		menu.add(Menu.NONE, RATE_MENU, Menu.NONE, getString(R.string.rate_menu));
		menu.add(Menu.NONE, MORE_APPS_MENU, Menu.NONE, getString(R.string.more_menu));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case RATE_MENU:
	          final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ghost.ghostdetector") );
	          // Finishes this activity before opening the store page, so it is not left behind the
	          // store on the back stack.
	          finish();
	          startActivity( rateIntent );
	          break;
		case DIALOG_INFO_MENU:
			showDialog(DIALOG_INFO_MENU);
			break;
		case MORE_APPS_MENU:
	          final Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=exampledev&c=apps") );
	          finish();
	          startActivity( moreApps );
	          break;
			// Any other item, including system ones, goes to the default handling.
			default:return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * A missing key defaults to "1", so help shows until sacarAyuda writes "0"; any value other
	 * than "1" hides it.
	 */
	private void cargarConfiguracion() {
		SharedPreferences settings = getSharedPreferences("PERFIL_GHOST",MODE_PRIVATE);
		String ayuda = settings.getString("ayuda_ghost", "1");
		System.out.println("GHOST RADAR---------------------------:AYUDA:"+ayuda); 
		if (ayuda.equals("1")) {
			mostrarAyuda = true;
		}else{
			mostrarAyuda = false;
		}
	}
	/**
	 * commit writes synchronously, but the stored value only takes effect at the next
	 * cargarConfiguracion, that is, the next launch.
	 */
	public void sacarAyuda() {
		SharedPreferences settings = getSharedPreferences("PERFIL_GHOST",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ayuda_ghost", "0");
		editor.commit();
	}
	/**
	 * Keeps only the azimuth; this lock is the activity's own, not the view's.
	 */
	public void onSensorChanged(int sensor, float[] values) {
        synchronized (this) {
            if (sensor == SensorManager.SENSOR_ORIENTATION) {
                valorBrujula = values[0];
            }
        }
	}
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	/**
	 * Rebuilds the ghost list from the local clock. In the first 30 seconds of each minute where
	 * minutes % 3 == 1 the list stays empty. Otherwise hours 9 to 21 give one ghost, hours 3 to 8
	 * and 22 to 23 give two, and hours 0 to 2 give three. Example: at 23:14:05, 14 % 3 = 2, and
	 * hour 23 misses the first range but is in the second, so two ghosts come from entry 5 of the
	 * tables.
	 */
	private void crearFantasmas() {
		if (fantasmas == null) {
			fantasmas = new ArrayList<Fantasma>();
		}
		// removeAll with itself empties the list in place, so the same list object stays shared
		// with the drawing code.
		fantasmas.removeAll(fantasmas);
		Date fecha = new Date();
		int hora = fecha.getHours();
		int minutos = fecha.getMinutes();
		int segundos = fecha.getSeconds();
		
		if (((minutos%3!=1) ||(segundos>=30))) {
			if (hora <= 21 && hora >= 9) {
				fantasmas.add(dameFantasma1(segundos));
			}else if (hora <= 23 && hora >= 3) {
				fantasmas.add(dameFantasma1(segundos));
				fantasmas.add(dameFantasma2(segundos));
			}else{
				fantasmas.add(dameFantasma1(segundos));
				fantasmas.add(dameFantasma2(segundos));
				fantasmas.add(dameFantasma3(segundos));
			}
		}		
		// posicion x y tamanio del fantasma. 0=pequenio 1=mediano 2=grande
	}
	/**
	 * Scales this second's table entry by max, and any coordinate below min, negative ones
	 * included, is shifted up by min. With max 121 and min 40, an entry of 0.2 gives 24.2, which
	 * becomes 64.2; an entry of -0.5 gives -60.5, which becomes -20.5. The X entry picks the size:
	 * below 0.33333 big, below 0.66666 small, otherwise medium.
	 */
	private Fantasma dameFantasma1(int segundos) {
		float x = max * relX1[segundos];
		if (x<min) {
			x = min + x;
		}
		float y = max * relY1[segundos];
		if (y<min) {
			y = min + y;
		}
		int tam = Fantasma.MEDIANO;
		if (relX1[segundos] < 0.33333f) tam = Fantasma.GRANDE;
		else if (relX1[segundos] < 0.66666f) tam = Fantasma.CHICO;
		return new Fantasma(x, y, tam, relX1[segundos]);
	}
	/**
	 * Same scaling and size rule as dameFantasma1, using the second table pair.
	 */
	private Fantasma dameFantasma2(int segundos) {
		float x = max * relX2[segundos];
		if (x<min) {
			x = min + x;
		}
		float y = max * relY2[segundos];
		if (y<min) {
			y = min + y;
		}
		int tam = Fantasma.MEDIANO;
		if (relX2[segundos] < 0.33333f) tam = Fantasma.GRANDE;
		else if (relX2[segundos] < 0.66666f) tam = Fantasma.CHICO;
		return new Fantasma(x, y, tam, relX2[segundos]);
	}
	/**
	 * Same scaling and size rule again, using the third table pair.
	 */
	private Fantasma dameFantasma3(int segundos) {
		float x = max * relX3[segundos];
		if (x<min) {
			x = min + x;
		}
		float y = max * relY3[segundos];
		if (y<min) {
			y = min + y;
		}
		int tam = Fantasma.MEDIANO;
		if (relX3[segundos] < 0.33333f) tam = Fantasma.GRANDE;
		else if (relX3[segundos] < 0.66666f) tam = Fantasma.CHICO;
		return new Fantasma(x, y, tam, relX3[segundos]);
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("GHOST RADAR---------------------------:onResume....");
		// Registered on every resume at the fastest rate; onStop removes it.
		mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION,SensorManager.SENSOR_DELAY_FASTEST);
		 
	}
	@Override
	protected void onStop() {
		System.out.println("GHOST RADAR---------------------------:stop....");
		mSensorManager.unregisterListener(this);
		// The radar's thread ends here and starts again in onRestart.
		vistaRadar._run = false;
		try {
			// Waits for the loop to see _run false and return, so no thread changes the ghosts
			// while the activity is stopped; an interruption only cuts the wait short.
			vistaRadar.hilo.join();
		} catch (InterruptedException e) {
		}
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		vistaRadar._run = true;
		// A new Thread is needed because a thread that has finished cannot be started again.
		vistaRadar.hilo = new Thread(vistaRadar);
		vistaRadar.hilo.start();
	}
	@Override
	public void onBackPressed() {
		// Back walks up the screens: settings returns to the radar through the fade state, the
		// skin list returns to settings, and anywhere else asks before quitting and requests the
		// ad SDK's full-screen ad.
		if (estadoAplicacion == ESTADO_CONFIGURACION) {
			iniciarTransicion(ESTADO_CARGANDO);
		}else if (estadoAplicacion == ESTADO_SKINS) {
			iniciarTransicion(ESTADO_CONFIGURACION);
		}else{
			showDialog(DIALOG_SALIR);
			airpush.startSmartWallAd();
		}
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("LLAMANDO AL ON DESTROY!!!!");
		limpiarTodo();
	}
	/**
	 * Recycles and drops every bitmap field, then kills the process, so static state such as
	 * estadoAplicacion and sonidosActivados starts fresh on the next launch.
	 */
	private void limpiarTodo() {
		reciclar(fantasmaV0);
		reciclar(fantasmaV1);
		reciclar(fantasmaV2);
		reciclar(fantasmaV3);
		reciclar(fantasmaV4);
		reciclar(fantasmaV5);
		reciclar(fantasmaC);
		reciclar(fantasmaM);
		reciclar(fantasmaG);
		reciclar(botonConfigOn);
		reciclar(botonConfigPulsado);
		reciclar(botonPlayOff);
		reciclar(botonPlayOn);
		reciclar(botonPlayPulsado);
		reciclar(menuInfo);
		reciclar(menuRate);
		reciclar(menuSkins);
		reciclar(menuSonidosOff);
		reciclar(menuSonidosOn);
		reciclar(headerConfig);
		reciclar(skins);
		reciclar(cargandoSkins);
		reciclar(radar);
		reciclar(barrido);
		reciclar(fondo);
		reciclar(aro);
		fantasmaV0 = null;
	    fantasmaV1 = null;
	    fantasmaV2 = null;
		fantasmaV3 = null;
		fantasmaV4 = null;
		fantasmaV5 = null;
		fantasmaC = null;
		fantasmaM = null;
		fantasmaG = null;
		botonConfigOn = null;
		botonConfigPulsado = null;
		botonPlayOff = null;
		botonPlayOn = null;
		botonPlayPulsado= null;
		menuInfo = null;
		menuRate = null;
		menuSkins = null;
		menuSonidosOff = null;
		menuSonidosOn = null;
		headerConfig = null;
		skins = null;
		cargandoSkins = null;
		radar = null;
		barrido = null;
		fondo = null;
		aro = null;
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@Override
	protected void onUserLeaveHint() {
		System.out.println("onUserLeaveHint");
		super.onUserLeaveHint();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("onWindowFocusChanged:"+hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Draws the current state on every frame and, as a Runnable, runs the ghost-moving loop on its
	 * own thread. Its own monitor guards the ghost list: onDraw, actualizarFantasmas and the
	 * rebuild in run all hold it.
	 */
	class RadarView extends View implements Runnable {
		
		/**
		 * Volatile so the loop thread sees the stop that onStop writes on the UI thread.
		 */
		private volatile boolean _run = false;
		private Thread hilo;
				
		public RadarView(Context context) {
			super(context);
            System.out.println("GHOST RADAR---------------------------:RadarThread"); 
            // Ghosts are created before the thread starts because run reads the list size on its
            // first pass.
            crearFantasmas();
            _run = true;
            hilo = new Thread(this);
            hilo.start();
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// Draws one frame under the view's lock and calls invalidate to request the next, so
			// drawing never stops and the sweep speed follows the frame rate.
			synchronized (this) {
				ejecutandoRadar(canvas);
				invalidate();
			}
		}
		/**
		 * Dispatches on estadoAplicacion; a NullPointerException thrown while drawing is
		 * swallowed, and the frame is left as far as it got.
		 */
		public void ejecutandoRadar(Canvas c) {
			try {
				switch (estadoAplicacion) {
				case ESTADO_APAGADO:
					mostrarRadarApagado(c);
					break;
				case ESTADO_CARGANDO:
					mostrarRadarCargando(c);
					break;
				case ESTADO_PRENDIDO:
					mostrarRadarPrendido(c);
					break;
				case ESTADO_CONFIGURACION:
					mostrarConfiguracion(c);
					break;
				case ESTADO_CAMBIANDO:
					mostrarPantallaCambiando(c);
					break;
				case ESTADO_SKINS:
					mostrarPantallaSkins(c);
					break;
					
				}
			} catch (NullPointerException npe) {
			}
		}
		private void mostrarPantallaSkins(Canvas c) {
			if (c != null) {
				c.drawBitmap(skins, 0, 0, null);
			}
		}
		/**
		 * Shown during ESTADO_CAMBIANDO: a black screen with the loading image centred
		 * horizontally at three quarters of the height.
		 */
		private void mostrarPantallaCambiando(Canvas c) {
			if (c != null) {
				c.drawColor(Color.BLACK);
				c.drawBitmap(cargandoSkins, anchoPantalla/2 - (cargandoSkins.getWidth()/2), (altoPantalla/4)*3, null);
			}
		}
		/**
		 * Layers are drawn back to front; pintarRadar moves the canvas origin to the screen
		 * centre, so every layer after it is placed relative to the centre.
		 */
		private void mostrarRadarApagado(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			pintarAro(c);
		}
		/**
		 * Moves the sweep alpha 3 per frame, about 85 frames end to end, and switches to on at 255
		 * or to off at 0 through iniciarTransicion.
		 */
		private void mostrarRadarCargando(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			pintarBarrido(c);
			pintarAro(c);
			if (subirTransparencia) {
				transparencia += 3;
			}else{
				transparencia -= 3;
			}
			if (transparencia >= 255) {
				transparencia = 255;
				iniciarTransicion(ESTADO_PRENDIDO);
			}
			if (transparencia <= 0) {
				transparencia = 0;
				iniciarTransicion(ESTADO_APAGADO);
			}
			iPaint.setAlpha(transparencia);
		}
		/**
		 * Stacks four strips, each a fifth of the height, upward from the bottom: skins, info,
		 * sound (on or off image) and rate, with the header at the top; touchConfiguracion
		 * hit-tests the same bands.
		 */
		private void mostrarConfiguracion(Canvas c) {
			c.drawColor(Color.BLACK);
			c.drawBitmap(headerConfig, 0, 0, null);
			c.drawBitmap(menuSkins, 0, altoPantalla - menuSkins.getHeight(), null);
			c.drawBitmap(menuInfo, 0, altoPantalla - menuSkins.getHeight() - menuInfo.getHeight(), null);
			if (sonidosActivados) {
				c.drawBitmap(menuSonidosOn, 0, altoPantalla - menuSkins.getHeight() - menuInfo.getHeight() - menuSonidosOn.getHeight(), null);
			}else{
				c.drawBitmap(menuSonidosOff, 0, altoPantalla - menuSkins.getHeight() - menuInfo.getHeight() - menuSonidosOff.getHeight(), null);
			}
			c.drawBitmap(menuRate, 0, altoPantalla - menuSkins.getHeight() - menuInfo.getHeight() - menuSonidosOff.getHeight() - menuRate.getHeight(), null);
		}
		private void mostrarRadarPrendido(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			// Ghosts are drawn after the dial and before the sweep, while the canvas is still
			// centred and turned with the dial, so they rotate with the compass.
			pintarFantasmas(c);
			pintarBarrido(c);
			pintarAro(c);
		}
		/**
		 * Drawn centred on the origin that pintarRadar left; skipped for SKIN_2, whose ring slot
		 * is never reloaded.
		 */
		private void pintarAro(Canvas c) {
			if (skinSeleccionado != SKIN_2) {
				c.drawBitmap(aro, -aro.getWidth()/2, -aro.getHeight()/2, iPaintRadar);
			}
		}
		/**
		 * Draws nothing once the button images are null. Power sits bottom-left and settings
		 * bottom-right, each ladoBoton square, matching the hit boxes in touchOtro.
		 */
		private void pintarBotones(Canvas c) {
			if ((botonConfigOn != null) && (botonConfigPulsado != null)
					&& (botonPlayOff != null) && (botonPlayOn != null) && (botonPlayPulsado != null)) {
				if (encendidoPulsado) {
					c.drawBitmap(botonPlayPulsado, 0, altoPantalla - ladoBoton, null);
				}else if(encendido){
					c.drawBitmap(botonPlayOn, 0, altoPantalla - ladoBoton, null);
				}else{
					c.drawBitmap(botonPlayOff, 0, altoPantalla - ladoBoton, null);
				}
				if (configPulsado) {
					c.drawBitmap(botonConfigPulsado, anchoPantalla - ladoBoton, altoPantalla - ladoBoton, null);
				}else{
					c.drawBitmap(botonConfigOn, anchoPantalla - ladoBoton, altoPantalla - ladoBoton, null);
				}
			}

		}
		/**
		 * Counts frames inside each one-second window and shows the last complete count at (100,
		 * 30).
		 */
		private void pintarFPS(Canvas canvas) {
			long t1 = System.currentTimeMillis();
			if (t1 - tFPSAnterior >= 1000) {
				// 1000ms = 1seg
				tFPSAnterior = t1;
				// seteo el valor real en el campo fpsAux
				fpsAux=fps;
				// fps comienza nuevamente a contar
				fps=0;
			} else {
				fps += 1;
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText("" + fpsAux, 100,30,mPaint);
		}
		/**
		 * It first rotates by valorBrujula, which cancels the minus-valorBrujula turn from
		 * pintarRadar, then by the sweep angle. After drawing it undoes only the sweep angle, so
		 * the ring is drawn centred and unrotated.
		 */
		private void pintarBarrido(Canvas c) {
			if (c != null) {
				if ((estadoAplicacion == ESTADO_PRENDIDO) || 
						(estadoAplicacion == ESTADO_CARGANDO)) {
					c.rotate(valorBrujula);
					c.rotate(anguloBarrido);
				}				
				c.drawBitmap(barrido, -barrido.getWidth()/2, -barrido.getHeight()/2, iPaint);
				if ((estadoAplicacion == ESTADO_PRENDIDO) || 
						(estadoAplicacion == ESTADO_CARGANDO)) {
					c.rotate(-anguloBarrido);
				}
				// Steps 3 degrees per call: 357 + 3 = 360 wraps to 0, and each full turn clears
				// every ghost's passed flag so each ghost is revealed once per revolution.
				anguloBarrido += 3;
				if (anguloBarrido >= 360) {
					anguloBarrido = 0;
					//reseteo todos los fantasmas en false para volver a pintarlos
					for (int x = 0; x < fantasmas.size(); x++) {
						fantasmas.get(x).setPasoBarra(false);
					}
				}
			}
		}
		/**
		 * A ghost's bearing from dameGrados is shifted by 360 minus the compass angle and wrapped
		 * above 360. The first time the sweep angle exceeds it in a turn, the ghost is set to
		 * alpha 255, shown and marked passed, with a beep if the radar is on. Example: bearing 135
		 * with compass 90 gives 405, wrapped to 45, and the ghost is revealed when the sweep
		 * reaches 48.
		 */
		private void pintarFantasmas(Canvas c) {
			if (c != null) {
				for (int x = 0; x < fantasmas.size(); x++) {
					double angulo = dameGrados(fantasmas.get(x));
					angulo += (360 - valorBrujula);
					if (angulo > 360) {
						angulo = angulo - 360;
					}
					//cada vez que tengo que pasar la barra por algun fantasma desactivo el mostrado 
					//y lo activo cuando paso por el.
					if (!fantasmas.get(x).isPasoBarra()) {
						if (anguloBarrido > angulo) {
							if (encendido) {
								hacerSonido(SONIDO_BEEP);
							}
							fantasmas.get(x).setTransparencia(255);
							fantasmas.get(x).setMostrado(true);
							fantasmas.get(x).setPasoBarra(true);
						}
					}
					if (fantasmas.get(x).getTransparencia()<= 0) {
						fantasmas.get(x).setMostrado(false);
					}
					if (fantasmas.get(x).isMostrado()) {
						// A shown ghost loses 5 alpha per frame, so it stays visible for about 51
						// frames before the check above hides it at 0.
						fantasmas.get(x).setTransparencia(fantasmas.get(x).getTransparencia()-5);
						mPaint.setColor(Color.argb(fantasmas.get(x).getTransparencia(), 0, 255, 0));
						if (fantasmas.get(x).getTransparencia() >= 0) {
							// The image changes only at exact alpha values that a 5-per-frame fall
							// from 255 hits: 250 uses frame 0, then 220, 190, 160, 130 and 100
							// switch to frames 1 to 5 (seven frames to reach 220, then one every
							// six). Between those values the last scaled image is kept.
							switch (fantasmas.get(x).getTamanio()) {
							case Fantasma.CHICO:
								if (fantasmas.get(x).getTransparencia() >= 250) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 220) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV1, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 190) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV2, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 160) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV3, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 130) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV4, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 100) {
									fantasmaC  = Bitmap.createScaledBitmap(fantasmaV5, anchoPantalla/10, anchoPantalla/10, true);
								}
								c.drawBitmap(fantasmaC, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);
								break;
							case Fantasma.MEDIANO:
								if (fantasmas.get(x).getTransparencia() >= 250) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 220) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV1, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 190) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV2, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 160) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV3, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 130) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV4, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 100) {
									fantasmaM  = Bitmap.createScaledBitmap(fantasmaV5, anchoPantalla/10, anchoPantalla/10, true);
								}
								c.drawBitmap(fantasmaM, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);
								break;
							case Fantasma.GRANDE:
								if (fantasmas.get(x).getTransparencia() >= 250) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV0, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 220) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV1, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 190) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV2, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 160) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV3, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 130) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV4, anchoPantalla/10, anchoPantalla/10, true);
								}else if (fantasmas.get(x).getTransparencia() == 100) {
									fantasmaG  = Bitmap.createScaledBitmap(fantasmaV5, anchoPantalla/10, anchoPantalla/10, true);
								}
								c.drawBitmap(fantasmaG, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);
								break;
							}
						}
					}			
				}
			}
		}
		/**
		 * Moves the origin to the screen centre and, in the fade and on states, turns the dial by
		 * minus the compass angle, against the device's heading.
		 */
		private void pintarRadar(Canvas c) {
			if (c != null) {
				c.translate(anchoPantalla / 2, altoPantalla / 2);
				if ((estadoAplicacion == ESTADO_PRENDIDO) || 
						(estadoAplicacion == ESTADO_CARGANDO)) {
					c.rotate(-valorBrujula);
				}				
				c.drawBitmap(radar, -radar.getWidth()/2, -radar.getHeight()/2, iPaintRadar);
			}
		}
		private void pintarFondo(Canvas c) {
			if (c != null) {
				// Paints black with a green grid of ten steps each way, plus lines on the last
				// column and row, before the skin background is drawn over it. With a 480-pixel
				// width the vertical lines fall every 48 px from 0 to 432, plus one at 479. Width
				// and height must be at least 10 pixels so the step is not zero.
				if (skinSeleccionado == SKIN_2) {
					c.drawColor(Color.BLACK);
					for (int x = 0; x < anchoPantalla; x += (anchoPantalla/10)) {
						c.drawLine(x, 0, x, altoPantalla, verde);
						
					}
					c.drawLine(anchoPantalla - 1, 0, anchoPantalla - 1, altoPantalla, verde);
					for (int x = 0; x < altoPantalla; x += (altoPantalla/10)) {
						c.drawLine(0, x, anchoPantalla, x, verde);
					}
					c.drawLine(0, altoPantalla - 1, anchoPantalla, altoPantalla - 1, verde);
				}
				c.drawBitmap(fondo, 0, 0, null);
			}
		}
		/**
		 * Turns a position into a bearing in degrees from atan(x / y), adding 90 when x is
		 * positive and 270 when x is negative, whatever the sign of y. Examples: (60, 60) gives 45
		 * + 90 = 135, (60, -60) gives -45 + 90 = 45, (-60, 60) gives -45 + 270 = 225, and (-60,
		 * -60) gives 45 + 270 = 315. With x at 0 and y non-zero the result is 0.
		 */
		private double dameGrados(Fantasma aFantasma) {
			double divisor = aFantasma.getPosX() / aFantasma.getPosY();
			
			double anguloRad = Math.atan(divisor);
			double angulo = Math.toDegrees(anguloRad);
			if (aFantasma.getPosX() > 0 && aFantasma.getPosY() < 0) {
				angulo+= 90;
			}else if (aFantasma.getPosX() > 0 && aFantasma.getPosY() > 0) {
				angulo+= 90;					
			}else if (aFantasma.getPosX() < 0 && aFantasma.getPosY() > 0) {
				angulo+= 270;
			}else if (aFantasma.getPosX() < 0 && aFantasma.getPosY() < 0) {
				angulo+= 270;
			}
			return angulo;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			System.out.println("on touch!!!!!"+event.getAction());
			if (estadoAplicacion == ESTADO_CONFIGURACION) {
				touchConfiguracion(event);
			}else if(estadoAplicacion == ESTADO_SKINS){
				touchSkins(event);
			}else if(estadoAplicacion != ESTADO_CAMBIANDO){
				touchOtro(event);
			}
			System.out.println("se fue:"+encendidoPulsado);
			return true;
		}
		/**
		 * On release, the bottom third picks a skin by column (left SKIN_0, middle SKIN_1, right
		 * SKIN_2) and then returns to settings, while a tap higher up offers the pro version. With
		 * a 480-pixel width, x below 160 is left and above 320 is right.
		 */
		private void touchSkins(MotionEvent event) {
			System.out.println("touch skinssssssssss");
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hacerSonido(SONIDO_BOTON);
				if (y > (altoPantalla/3)*2) {
					// Set directly rather than through iniciarTransicion, so no entry work runs
					// for it.
					estadoAplicacion = ESTADO_CAMBIANDO;
					if (x < anchoPantalla/3) {
						crearSkin(SKIN_0);
					}else if (x > (anchoPantalla/3)*2){
						crearSkin(SKIN_2);
					}else{
						crearSkin(SKIN_1);
					}
					Toast.makeText(getApplicationContext(), "Skin changed!", Toast.LENGTH_SHORT).show();
					iniciarTransicion(ESTADO_CONFIGURACION);
				}else{
					showDialog(DIALOG_GET_PRO);
				}
			}			
		}
		/**
		 * Hit boxes are the two bottom corners, ladoBoton square: on a 480x800 screen with
		 * ladoBoton about 124.5, power is x up to 124.5 with y from 675.5, and settings is x from
		 * 355.5 in the same rows.
		 */
		private void touchOtro(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("ACTION down");
				if ((x <= ladoBoton) && (y >= altoPantalla-ladoBoton)) {
					encendidoPulsado = true;
					hacerSonido(SONIDO_BOTON);
				}else if((x >= anchoPantalla - ladoBoton) && (y >= altoPantalla-ladoBoton)){
					configPulsado = true;
					hacerSonido(SONIDO_BOTON);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("ACTION UP");
				if ((x <= ladoBoton) && (y >= altoPantalla-ladoBoton)) {
					if (encendidoPulsado) {
						encendido = !encendido;
						iniciarTransicion(ESTADO_CARGANDO);
					}
				}else if((x >= anchoPantalla - ladoBoton) && (y >= altoPantalla-ladoBoton)){
					if (configPulsado) {
						iniciarTransicion(ESTADO_CONFIGURACION);						
					}
				}
				// Cleared on every release, inside the buttons or not, so a press dragged off a
				// button does nothing.
				encendidoPulsado = false;
				configPulsado = false;
			}
		}
		/**
		 * Tests the strips from the bottom up, using the heights mostrarConfiguracion draws with.
		 * On an 800-pixel-high screen each strip is 160: above 640 opens skins, above 480 info,
		 * above 320 toggles sound, and above 160 rate. At 160 or less is the header, which returns
		 * to the radar through the fade state.
		 */
		private void touchConfiguracion(MotionEvent event) {
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("ACTION down");
				if (y > (altoPantalla - menuSkins.getHeight())) {
					hacerSonido(SONIDO_BOTON);
					iniciarTransicion(ESTADO_SKINS);
				}else if (y > (altoPantalla - menuSkins.getHeight() - menuInfo.getHeight())) {
					hacerSonido(SONIDO_BOTON);
					showDialog(DIALOG_INFO_MENU);
				}
				else if (y > (altoPantalla - menuSkins.getHeight() - menuInfo.getHeight() - menuSonidosOff.getHeight())) {
					hacerSonido(SONIDO_BOTON);
					sonidosActivados = !sonidosActivados;
				}
				else if (y > (altoPantalla - menuSkins.getHeight() - menuInfo.getHeight() - menuSonidosOff.getHeight() -menuRate.getHeight())) {
					hacerSonido(SONIDO_BOTON);
					// The rate strip opens the store page for this app.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/" +
					"store/apps/details?id=exampledev.ghostdetector"));
					startActivity(intent); 
				}else if (y <= headerConfig.getHeight()){
					iniciarTransicion(ESTADO_CARGANDO);
				}
			}			
		}
		@Override
		public void run() {
			System.out.println("GHOST RADAR---------------------------:run:");
			long t2 = System.currentTimeMillis();
			long t1 = t2;
			Random r = new Random();
			long tReset = t2;
			boolean empezarReset = false;
			// This thread keeps polling while _run is true. It changes the fantasmas list only
			// under the view's lock, which onDraw holds on the UI thread for each frame.
			while(_run) {
				t2 = System.currentTimeMillis();
				if (t2-t1>=1000) {
					// 1000ms = 1seg
					t1 = t2;
					if (r.nextBoolean()) {
						actualizarFantasmas();
					}
				}
				// The reset timer starts on the first pass that sees an empty list and is not
				// restarted until the rebuild, so the ten seconds count from when the last ghost
				// left.
				if ((fantasmas.size()==0) && (empezarReset==false)) {
					empezarReset=true;
					tReset = System.currentTimeMillis(); 
				}
				if (empezarReset) {
					if ((t2-tReset)>1000*10) {
						System.out.println("GHOST RADAR---------------------------:RESETEANDO.........");
						synchronized (this) {
							crearFantasmas();
						}
						empezarReset = false;
					}
				}
			}
		}
		/**
		 * Moves each ghost one step in a direction picked from the clock: seconds / 5 gives 0 to
		 * 11, ghost 0 uses that index, ghost 1 the index plus 3 and ghost 2 the index plus 6,
		 * wrapped at 12. At second 37 the index is 7, so ghost 0 moves by (-3, -6), ghost 1 by
		 * entry 10 (-6, 3) and ghost 2 by entry 1 (3, 16).
		 */
		private synchronized void actualizarFantasmas() {
			Date fecha = new Date();
			int direccion = fecha.getSeconds();
			direccion /= 5;
			// Wraps a seconds value of 60 or more, which would otherwise index past the 12-entry
			// tables.
			if (direccion>=12) {
				direccion=direccion - 12;
			}
			int dirX1[] = new int[12];
			dirX1[0] = 0;
			dirX1[1] = 3;
			dirX1[2] = 6;
			dirX1[3] = 9;
			dirX1[4] = 10;
			dirX1[5] = 3;
			dirX1[6] = 0;
			dirX1[7] = -3;
			dirX1[8] = -6 ;
			dirX1[9] = -9 ;
			dirX1[10] = -6 ;
			dirX1[11] = -3 ;
			
			int dirY1[] = new int[12];
			dirY1[0] = 9;
			dirY1[1] = 16;
			dirY1[2] = 3;
			dirY1[3] = 0;
			dirY1[4] = -3;
			dirY1[5] = -6;
			dirY1[6] = -9;
			dirY1[7] = -6;
			dirY1[8] = -3;
			dirY1[9] = 0 ;
			dirY1[10] = 3 ;
			dirY1[11] = 6;
			
			if ((fantasmas.size()>0)&&(fantasmas.get(0)!=null)) {
				float x = fantasmas.get(0).getPosX();
				float y = fantasmas.get(0).getPosY();
				x += dirX1[direccion];
				y += dirY1[direccion];
				// A step that leaves the square of half-side max removes the ghost; later ghosts
				// move down one index, so the checks below see the shorter list.
				if ((Math.abs(x)<max) && (Math.abs(y)<max)) {
					fantasmas.get(0).setPosX(x);
					fantasmas.get(0).setPosY(y);
				}else{
					fantasmas.remove(0);
				}				
			}
			direccion+=3;
			if (direccion>=12) {
				direccion=direccion - 12;
			}
			if ((fantasmas.size()>1)&&(fantasmas.get(1)!=null)) {
				
				float x = fantasmas.get(1).getPosX();
				float y = fantasmas.get(1).getPosY();
				x += dirX1[direccion];
				y += dirY1[direccion];
				if ((Math.abs(x)<max) && (Math.abs(y)<max)) {
					fantasmas.get(1).setPosX(x);
					fantasmas.get(1).setPosY(y);
				}else{
					fantasmas.remove(1);
				}				
			}
			direccion+=3;
			if (direccion>=12) {
				direccion=direccion - 12;
			}
			if ((fantasmas.size()>2)&&(fantasmas.get(2)!=null)) {			
				float x = fantasmas.get(2).getPosX();
				float y = fantasmas.get(2).getPosY();
				x += dirX1[direccion];
				y += dirY1[direccion];
				if ((Math.abs(x)<max) && (Math.abs(y)<max)) {
					fantasmas.get(2).setPosX(x);
					fantasmas.get(2).setPosY(y);
				}else{
					fantasmas.remove(2);
				}
			}
		}
	}

	/**
	 * Interstitial ad callbacks only log; no control flow depends on them.
	 */
	AdCallbackListener.MraidCallbackListener adlistener = new AdCallbackListener.MraidCallbackListener() {

		@Override
		public void onAdClickListener() {
		}

		@Override
		public void onAdLoadedListener() {
			System.out.println("onAdLoadedListener");
		}

		@Override
		public void onAdLoadingListener() {
			System.out.println("onAdLoadingListener");
		}

		@Override
		public void onAdExpandedListner() {
			System.out.println("onAdExpandedListner");
		}

		@Override
		public void onCloseListener() {
			System.out.println("onCloseListener");
		}

		@Override
		public void onErrorListener(String error) {
			System.out.println("onErrorListener:" + error);
		}
	};

	/**
	 * Callbacks for the ad SDK started in onCreate and onBackPressed; each one only logs.
	 */
	AdCallbackListener adCallbackListener = new AdCallbackListener() {
                @Override
                public void onSDKIntegrationError(String error) {
                    System.out.println("onSDKIntegrationError...:" + error);
                }

                @Override
                public void onSmartWallAdShowing() {
                    System.out.println("onSmartWallAdShowing....");
                }

                @Override
                public void onSmartWallAdClosed() {
                    System.out.println("onSmartWallAdClosed...");
                }

                @Override
                public void onAdError(String error) {
                    System.out.println("onAdError:" + error);
                }

            };

}
