package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.ui.activity.BaseStampActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class MainScreenTest extends AppTestBase {

    private static final int[] COVERS = {R.id.ViewCover01, R.id.ViewCover02, R.id.ViewCover03, R.id.ViewCover04, R.id.ViewCover05,
            R.id.ViewCover06, R.id.ViewCover07, R.id.ViewCover08, R.id.ViewCover09, R.id.ViewCover10};

    // The start: the launcher intent shows the stamp book; the PNG is the README's look at the main screen
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsStampBookAndFirstCreatorsStamps() throws Exception {
        MainActivity main = launchMain();

        int tabs = 0;
        for (int i = 0; i < 30; i++) {
            tabs += main.findViewById(headerLayoutId(i)) != null ? 1 : 0;
        }
        assertEquals(30, tabs);
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4, R.id.ImageStar5}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        click(main, R.id.LayoutHeader01);
        for (int col = 0; col < 10; col++) {
            assertEquals("stamp " + (col + 1), col < 3 ? View.INVISIBLE : View.VISIBLE, main.findViewById(COVERS[col]).getVisibility());
        }

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Main screen written to " + png.getAbsolutePath());
    }

    private static int headerLayoutId(int tab) throws Exception {
        java.lang.reflect.Field field = BaseStampActivity.class.getDeclaredField("headerLayoutIds");
        field.setAccessible(true);
        return ((int[]) field.get(null))[tab];
    }
}
