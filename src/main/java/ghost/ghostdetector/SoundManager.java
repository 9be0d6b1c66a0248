package ghost.ghostdetector;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Loads the app's sounds into a SoundPool and plays them by the index the caller gave each one.
 */
public class SoundManager {

	SoundPool pool;
	HashMap<Integer, Integer> sonidosCargados;
	Context contexto;

	public void initSounds(Context aContexto) {
		contexto = aContexto;
		// At most four sounds play at once; starting a fifth stops one of the others.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sonidosCargados = new HashMap<Integer, Integer>();
	}

	public void addSound(int indice, int idRecurso) {
		sonidosCargados.put(indice, pool.load(contexto, idRecurso, 1));
	}

	public void playSound(int indice) {
		// An index never given to addSound gives null here, and unboxing it throws a
		// NullPointerException.
		pool.play(sonidosCargados.get(indice), 1f, 1f, 1, 0, 1f);
	}
}
