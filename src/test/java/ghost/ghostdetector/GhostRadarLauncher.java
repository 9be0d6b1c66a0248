package ghost.ghostdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way a phone's launcher would, with Robolectric as the host: sets up
 * GhostRadarActivity, draws its radar's first screen into target/screen.png and prints that path
 * and the title of the dialog that shows. Run with: mvn -q test -Dtest=GhostRadarLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostRadarLauncher {

	@Test
	public void iniciar() throws Exception {
		// Runs create, start and resume; the radar's thread is left running.
		GhostRadarActivity actividad = Robolectric.setupActivity(GhostRadarActivity.class);
		View radar = ((ViewGroup) actividad.findViewById(R.id.contenedor)).getChildAt(0);
		Bitmap pantalla = Bitmap.createBitmap(actividad.anchoPantalla, actividad.altoPantalla, Bitmap.Config.ARGB_8888);
		radar.draw(new Canvas(pantalla));
		// A relative path, resolved against the working directory; if target does not exist, the
		// stream throws FileNotFoundException.
		File archivo = new File("target/screen.png");
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Screen: " + archivo.getAbsolutePath());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog was shown, as when the help was turned off.
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialogo).getTitle());
		}
	}
}
