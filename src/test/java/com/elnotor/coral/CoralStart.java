package com.elnotor.coral;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.elnotor.coral.activity.CoralActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.nortevel.coral.R;

/**
 * The README's start: the API stand-in server and CoralActivity under Robolectric, as a new user
 * opens the app. Prints the visible texts once the city list has the server's cities and writes a
 * screenshot to target/coral-start.png, on the tablet screen the layouts are made for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class CoralStart {

	@Test
	public void start() throws Exception {
		final CoralActivity activity = CoralTestSupport.launch(false).get();
		final ListView cityList = (ListView) activity.findViewById(R.id.city_list_view);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cityList.getAdapter() != null && cityList.getChildCount() > 0;
			}
		});
		View root = activity.getWindow().getDecorView();
		for (String text : CoralTestSupport.visibleTexts(root))
			System.out.println("| " + text);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "coral-start.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
