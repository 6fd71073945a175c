/*
 * Robolectric tests that launch the Garnotor activity with a mesh-file extra and a level extra.
 * They check the text it shows and whether it then starts a viewer intent. Each test calls screen
 * first, because screen stores the built activity in the field a. The shadow lookups on a that
 * follow depend on that field being set.
 */
package org.garnotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarnotorTest
{
  private Garnotor a;

  /**
   * Builds the activity and runs it through create, start and resume. It then returns the text of
   * the first child under the content root. This assumes that child is a TextView, so any other
   * view type fails with a ClassCastException.
   */
  private String screen(String mesh, int level)
  {
    a = Robolectric.buildActivity(Garnotor.class, new Intent().putExtra("org.garnotor.MESSAGE.file", mesh)
      .putExtra("org.garnotor.MESSAGE.level", level)).setup().get();
    return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
  }

  @Test
  public void solvesAndOpensViewer()
  {
    assertTrue(screen("unit.mesh", 1).startsWith("for lvl 1 we get signal SUCCESS.\n4 cells, 3 unknowns, max u = 0.125\n"));
    Intent viewer = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertTrue(viewer.getData().toString().matches("file:///.*/poisson\\.vtk"));
  }

  @Test
  public void noViewer()
  {
    // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
    // activity resolves. The viewer launch therefore fails, and the install hint is expected
    // instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    assertTrue(screen("unit.mesh", 0).endsWith("please install KiwiViewer to enable graphical output!!!"));
  }

  @Test
  public void solverError()
  {
    // Level -1 is expected to end in an error report, and in that case no viewer intent may be
    // started.
    assertTrue(screen("unit.mesh", -1).matches("(?s).*failed with error code.*previous errors.*"));
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void noMesh()
  {
    // A null file extra must produce exactly this message and nothing else.
    assertEquals("Error: loading of AssetManager failed!", screen(null, 0));
  }
}
