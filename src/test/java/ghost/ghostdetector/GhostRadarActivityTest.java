/*
 * Drives GhostRadarActivity under Robolectric through launch, touches on its radar view, drawn
 * frames, dialogs, menu items, orientation events and the lifecycle steps that stop and destroy
 * it. Each test first brings the activity up through lanzar or tomarRadar, which store the
 * controller, the activity and the radar view in fields that every helper below reads, so one of
 * them must run before any helper. Touches reach the radar as a down event and an up event through
 * pulsar, and frames are drawn one by one through dibujar. Sounds, dialogs, toasts and started
 * intents are read back from Robolectric's shadows, and members the activity does not expose are
 * reached through ReflectionHelpers.
 */
package ghost.ghostdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GhostRadarActivityTest {

	/** The direction tables of actualizarFantasmas, by the five seconds of the minute. */
	static final int DIR_X[] = { 0, 3, 6, 9, 10, 3, 0, -3, -6, -9, -6, -3 };
	/**
	 * Both tables hold twelve entries and are indexed by the current second divided by 5, so
	 * second 37 reads entry 7 of each.
	 */
	static final int DIR_Y[] = { 9, 16, 3, 0, -3, -6, -9, -6, -3, 0, 3, 6 };

	/**
	 * Set by tomarRadar and shared by every helper of the test that is running.
	 */
	private ActivityController<GhostRadarActivity> controlador;
	private GhostRadarActivity actividad;
	private View radar;

	/**
	 * setup() runs create, start, postCreate, resume and visible before the radar is taken.
	 */
	private void lanzar() {
		tomarRadar(Robolectric.buildActivity(GhostRadarActivity.class).setup());
	}

	/**
	 * Takes a controller that is already brought up, so a test can prepare things such as sensors
	 * before the activity starts and still use the helpers.
	 */
	private void tomarRadar(ActivityController<GhostRadarActivity> aControlador) {
		controlador = aControlador;
		actividad = controlador.get();
		// The first test checks that this first child of the contenedor view is the RadarView.
		radar = ((ViewGroup) actividad.findViewById(R.id.contenedor)).getChildAt(0);
		// The radar's thread never ends by itself and moves the ghosts: stop it, so that each
		// test drives the radar alone.
		ReflectionHelpers.setField(radar, "_run", false);
	}

	/**
	 * Both events carry time 0 and no meta state; separate start and end points let a test begin a
	 * press in one place and end it in another.
	 */
	private void pulsar(float x0, float y0, float x1, float y1) {
		radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private void tocar(float x, float y) {
		pulsar(x, y, x, y);
	}

	/**
	 * One pixel in from the bottom-left corner; tocarConfiguracion uses the bottom-right corner.
	 */
	private void tocarEncendido() {
		tocar(1, actividad.altoPantalla - 1);
	}

	private void tocarConfiguracion() {
		tocar(actividad.anchoPantalla - 1, actividad.altoPantalla - 1);
	}

	/** Touches the settings band that stands n bands above the bottom one. */
	private void tocarBanda(int n) {
		// Aims at the middle of a band as tall as the menuSkins image: with a screen 800 high and
		// bands 100 high, band 0 is touched at y 750, band 1 at 650, band 3 at 450.
		tocar(10, actividad.altoPantalla - actividad.menuSkins.getHeight() * n - actividad.menuSkins.getHeight() / 2);
	}

	/**
	 * The bitmap is as large as the screen the activity measured, so every drawn pixel lands on
	 * it.
	 */
	private void dibujar(int cuadros) {
		Bitmap pantalla = Bitmap.createBitmap(actividad.anchoPantalla, actividad.altoPantalla, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < cuadros; i++) {
			// A new canvas each frame, as the view gets, so that the radar's turns do not add up.
			radar.draw(new Canvas(pantalla));
		}
	}

	private ShadowSoundPool sonidos() {
		// The activity's static SoundManager owns this pool; its shadow records each play by
		// resource id, so tests can ask which raw sounds played.
		return shadowOf(GhostRadarActivity.sonidos.pool);
	}

	private AlertDialog ultimoDialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pulsarBoton(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		// A dialog button's click is handed to the main looper, so idling it is what lets the
		// listener run before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reading the next started activity consumes that intent, so two calls check two separate
	 * starts.
	 */
	private void assertAbre(String direccion) {
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(direccion, intent.getDataString());
	}

	@Test
	public void lanzarMuestraElRadarApagadoYLaAyuda() {
		lanzar();
		assertTrue(radar instanceof GhostRadarActivity.RadarView);
		assertTrue((actividad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
		assertEquals(GhostRadarActivity.SKIN_2, actividad.skinSeleccionado);
		assertNull(actividad.aro);
		AlertDialog ayuda = ultimoDialogo();
		assertTrue(ayuda.isShowing());
		assertEquals(actividad.getString(R.string.alert_info), shadowOf(ayuda).getTitle());
	}

	@Test
	public void noMostrarMasGuardaLaAyudaYElSiguienteLanzamientoNoLaMuestra() {
		lanzar();
		// The negative button is the one that stores the help choice in the preferences.
		pulsarBoton(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", actividad.getSharedPreferences("PERFIL_GHOST", 0).getString("ayuda_ghost", null));
		// A second activity in the same test: the shown count of 1 is the first launch's help
		// dialog alone.
		lanzar();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void elBotonDeEncendidoPrendeYApagaElRadarConSusSonidos() {
		lanzar();
		tocarEncendido();
		assertTrue(actividad.encendido);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		assertTrue(sonidos().wasResourcePlayed(R.raw.button));
		assertTrue(sonidos().wasResourcePlayed(R.raw.encendido));
		// Loading is expected to last exactly 85 frames: after 84 the state is still CARGANDO and
		// the 85th turns it on.
		dibujar(84);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		dibujar(1);
		assertEquals(GhostRadarActivity.ESTADO_PRENDIDO, GhostRadarActivity.estadoAplicacion);
		tocarEncendido();
		assertFalse(actividad.encendido);
		assertTrue(sonidos().wasResourcePlayed(R.raw.apagar));
		dibujar(85);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
	}

	@Test
	public void unaPulsacionQueEmpiezaFueraDelBotonNoPrendeElRadar() {
		lanzar();
		// The press starts in the middle of the screen and only ends on the power button.
		pulsar(actividad.anchoPantalla / 2, actividad.altoPantalla / 2, 1, actividad.altoPantalla - 1);
		assertFalse(actividad.encendido);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
		assertFalse(sonidos().wasResourcePlayed(R.raw.encendido));
	}

	@Test
	public void conElSonidoApagadoNingunaPulsacionSuena() {
		lanzar();
		tocarConfiguracion();
		tocarBanda(2);
		// A touch near the top leaves settings, as cadaBandaDeLaConfiguracionHaceLoSuyo shows, and
		// clearPlayed then drops the sounds of these touches.
		tocar(10, 10);
		sonidos().clearPlayed();
		tocarEncendido();
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		assertFalse(sonidos().wasResourcePlayed(R.raw.button));
		assertFalse(sonidos().wasResourcePlayed(R.raw.encendido));
	}

	@Test
	public void elMenuDeOpcionesTieneInfoRateYMoreApps() {
		lanzar();
		AlertDialog ayuda = ultimoDialogo();
		Menu menu = new RoboMenu(actividad);
		// Only item 0 (info) and item 2 (more apps) are selected below; item 1 is checked by its
		// title alone.
		actividad.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals(actividad.getString(R.string.alert_info), menu.getItem(0).getTitle());
		assertEquals(actividad.getString(R.string.rate_menu), menu.getItem(1).getTitle());
		assertEquals(actividad.getString(R.string.more_menu), menu.getItem(2).getTitle());
		actividad.onOptionsItemSelected(menu.getItem(0));
		assertNotSame(ayuda, ultimoDialogo());
		assertEquals(actividad.getString(R.string.alert_info), shadowOf(ultimoDialogo()).getTitle());
		actividad.onOptionsItemSelected(menu.getItem(2));
		assertAbre("https://play.google.com/store/search?q=exampledev&c=apps");
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void elBarridoRevelaCadaFantasmaUnaVezPorVueltaConUnPitido() {
		lanzar();
		// A heading of 0 keeps the compass from turning the sweep, so its angles depend on frames
		// alone.
		ReflectionHelpers.setStaticField(GhostRadarActivity.class, "valorBrujula", 0f);
		Fantasma fantasma = new Fantasma(40, 40, Fantasma.CHICO, 0);
		actividad.fantasmas.clear();
		actividad.fantasmas.add(fantasma);
		tocarEncendido();
		dibujar(85);
		// The sweep stands at 255 degrees, past the ghost's bearing of 135: the first frame shows it.
		dibujar(1);
		// Each frame after a reveal lowers the transparency by 5, from 250 to 245.
		assertEquals(250, fantasma.getTransparencia());
		assertEquals(1, sonidos().getResourcePlaybacks(R.raw.beep).size());
		dibujar(1);
		assertEquals(245, fantasma.getTransparencia());
		// Searches at most 120 frames for the second beep, which sets the sweep at a known frame.
		for (int i = 0; i < 120 && sonidos().getResourcePlaybacks(R.raw.beep).size() == 1; i++) {
			dibujar(1);
		}
		assertEquals(2, sonidos().getResourcePlaybacks(R.raw.beep).size());
		// One turn is 120 frames: 119 more give no beep and the 120th gives the third, with the
		// transparency back at 250.
		dibujar(119);
		assertEquals(2, sonidos().getResourcePlaybacks(R.raw.beep).size());
		dibujar(1);
		assertEquals(3, sonidos().getResourcePlaybacks(R.raw.beep).size());
		assertEquals(250, fantasma.getTransparencia());
	}

	/**
	 * Mirrors the count the test expects: none in the first half of a minute whose number leaves
	 * remainder 1 when divided by 3 (04:15 gives 0), one from 9 to 21, two from 3 to 8 and at 22
	 * and 23, three from 0 to 2.
	 */
	private static int fantasmasPorLaHora(Date fecha) {
		if (fecha.getMinutes() % 3 == 1 && fecha.getSeconds() < 30) {
			return 0;
		}
		int hora = fecha.getHours();
		return (hora >= 9 && hora <= 21) ? 1 : (hora >= 3 ? 2 : 3);
	}

	@Test
	public void losFantasmasNacenSegunLaHoraYSeMuevenPorLaTabla() {
		lanzar();
		Date antes;
		Date despues;
		// Repeats until the rule gives the same count before and after the call, so a boundary
		// crossed during the call cannot break the check.
		do {
			antes = new Date();
			ReflectionHelpers.callInstanceMethod(actividad, "crearFantasmas");
			despues = new Date();
		} while (fantasmasPorLaHora(antes) != fantasmasPorLaHora(despues));
		assertEquals(fantasmasPorLaHora(antes), actividad.fantasmas.size());

		int max = actividad.max;
		int tramo;
		Fantasma quieto;
		do {
			tramo = new Date().getSeconds() / 5;
			// The test expects the second ghost in the list to step by the entry three slices
			// ahead: slice 10 gives otro 1, whose positive steps put the ghost at max minus 1 on
			// both axes.
			int otro = (tramo + 3) % 12;
			quieto = new Fantasma(10, 10, Fantasma.CHICO, 0);
			// Next to the edge that ghost 2's step crosses, so that it leaves the square.
			Fantasma saliente = new Fantasma(DIR_X[otro] < 0 ? 1 - max : max - 1, DIR_Y[otro] < 0 ? 1 - max : max - 1, Fantasma.CHICO, 0);
			actividad.fantasmas.clear();
			actividad.fantasmas.add(quieto);
			actividad.fantasmas.add(saliente);
			ReflectionHelpers.callInstanceMethod(radar, "actualizarFantasmas");
		} while (tramo != new Date().getSeconds() / 5);
		assertEquals(1, actividad.fantasmas.size());
		assertSame(quieto, actividad.fantasmas.get(0));
		assertEquals(10 + DIR_X[tramo], quieto.getPosX(), 0f);
		assertEquals(10 + DIR_Y[tramo], quieto.getPosY(), 0f);
	}

	@Test
	public void elHiloNoMueveLosFantasmasMientrasSePintaUnCuadro() throws InterruptedException {
		lanzar();
		Fantasma fantasma = new Fantasma(10, 10, Fantasma.CHICO, 0);
		actividad.fantasmas.clear();
		actividad.fantasmas.add(fantasma);
		// Runs the update on another thread, which has to wait while the test holds the radar's
		// lock.
		Thread hilo = new Thread(() -> ReflectionHelpers.callInstanceMethod(radar, "actualizarFantasmas"));
		// onDraw holds the radar's lock through each frame.
		synchronized (radar) {
			hilo.start();
			// Waits at most half a second, long enough for an update that is not blocked to move
			// the ghost.
			hilo.join(500);
			assertEquals(10f, fantasma.getPosX(), 0f);
			assertEquals(10f, fantasma.getPosY(), 0f);
		}
		hilo.join();
		// No pair of table entries is 0 on both axes, so any step changes at least one coordinate.
		assertTrue(fantasma.getPosX() != 10f || fantasma.getPosY() != 10f);
	}

	@Test
	public void pararLaActividadTerminaElHiloDelRadarYVolverLoArrancaDeNuevo() {
		// tomarRadar is not used, so the radar's thread is still running when its field is read.
		controlador = Robolectric.buildActivity(GhostRadarActivity.class).setup();
		radar = ((ViewGroup) controlador.get().findViewById(R.id.contenedor)).getChildAt(0);
		Thread hilo = ReflectionHelpers.getField(radar, "hilo");
		controlador.pause().stop();
		assertFalse(hilo.isAlive());
		controlador.restart().resume();
		Thread nuevo = ReflectionHelpers.getField(radar, "hilo");
		assertTrue(nuevo.isAlive());
		// Stops the restarted thread so that it does not outlive the test.
		ReflectionHelpers.setField(radar, "_run", false);
	}

	@Test
	public void laBrujulaGiraElRadarMientrasLaActividadEstaVisible() {
		// Only created, so the orientation sensor exists before resume registers the activity's
		// listeners.
		ActivityController<GhostRadarActivity> creado = Robolectric.buildActivity(GhostRadarActivity.class).create();
		SensorManager sensores = (SensorManager) creado.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientacion = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensores).addSensor(orientacion);
		tomarRadar(creado.start().postCreate(null).resume().visible());
		// The legacy listener smooths the readings by their timestamps: send a steady heading.
		for (int i = 1; i <= 30; i++) {
			shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientacion)
					.setTimestamp(i * 20000000L).setValues(new float[] { 90f, 0f, 0f }).build());
		}
		float brujula = ReflectionHelpers.getStaticField(GhostRadarActivity.class, "valorBrujula");
		// valorBrujula is static, so it goes back to 0 before the assertion, leaving no heading
		// behind even when the check fails.
		ReflectionHelpers.setStaticField(GhostRadarActivity.class, "valorBrujula", 0f);
		assertEquals(90f, brujula, 1f);
		controlador.pause().stop();
		assertTrue(shadowOf(sensores).getListeners().isEmpty());
	}

	@Test
	public void cadaBandaDeLaConfiguracionHaceLoSuyo() {
		lanzar();
		AlertDialog ayuda = ultimoDialogo();
		tocarConfiguracion();
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		tocarBanda(1);
		assertNotSame(ayuda, ultimoDialogo());
		assertTrue(ultimoDialogo().isShowing());
		assertEquals(actividad.getString(R.string.alert_info), shadowOf(ultimoDialogo()).getTitle());
		tocarBanda(3);
		assertAbre("https://play.google.com/store/apps/details?id=exampledev.ghostdetector");
		// A touch near the top leaves settings through CARGANDO, as leaving the skins screen by
		// back does.
		tocar(10, 10);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		tocarConfiguracion();
		tocarBanda(0);
		assertEquals(GhostRadarActivity.ESTADO_SKINS, GhostRadarActivity.estadoAplicacion);
	}

	@Test
	public void cadaColumnaEligeSuSkinYArribaOfreceLaVersionPro() {
		lanzar();
		tocarConfiguracion();
		for (int columna = 0; columna < 3; columna++) {
			tocarBanda(0);
			// Touches the middle of each third of the width: a screen 480 wide gives x 80, 240 and
			// 400 for columns 0, 1 and 2.
			tocar(actividad.anchoPantalla * (2 * columna + 1) / 6, actividad.altoPantalla - 1);
			assertEquals(columna, actividad.skinSeleccionado);
			assertEquals("Skin changed!", ShadowToast.getTextOfLatestToast());
			assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		}
		tocarBanda(0);
		// A touch in the middle of the upper screen, away from the columns at the bottom, brings
		// the offer of the pro version.
		tocar(actividad.anchoPantalla / 2, actividad.altoPantalla / 3);
		AlertDialog pro = ultimoDialogo();
		assertEquals(actividad.getString(R.string.alert_info_get_pro), shadowOf(pro).getTitle());
		pulsarBoton(pro, AlertDialog.BUTTON_POSITIVE);
		assertAbre("https://play.google.com/store/apps/details?id=ghost.ghostdetectorpro");
	}

	@Test
	public void atrasVuelvePantallaPorPantallaYEnElRadarPreguntaAntesDeSalir() {
		lanzar();
		tocarConfiguracion();
		tocarBanda(0);
		actividad.onBackPressed();
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		actividad.onBackPressed();
		// Back steps from SKINS to CONFIGURACION, then to CARGANDO, and one frame brings the
		// radar, which was never on, to APAGADO.
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		dibujar(1);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
		actividad.onBackPressed();
		AlertDialog salir = ultimoDialogo();
		assertEquals("Are you sure?", shadowOf(salir).getTitle());
		pulsarBoton(salir, AlertDialog.BUTTON_POSITIVE);
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void cerrarReciclaLasImagenesYTerminaElProceso() {
		lanzar();
		// Kept before destroy, since the fields may no longer hold them afterwards.
		Bitmap[] imagenes = { actividad.radar, actividad.fondo, actividad.botonPlayOff, actividad.menuSkins, actividad.fantasmaV5 };
		controlador.pause().stop().destroy();
		for (Bitmap imagen : imagenes) {
			assertTrue(imagen.isRecycled());
		}
		// Robolectric's ShadowProcess records the kill instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
