/*
 * Launches Garnotor once from system properties rather than fixed inputs and makes no assertions.
 * Any mesh and level can be tried this way, with the outcome read from standard output.
 */
package org.garnotor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The start: runs Garnotor with the extras -Dmesh and -Dlevel and prints its screen and the intent it started. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  @Test
  public void run()
  {
    // Without -Dmesh the file extra is null, the same input as the noMesh test. Without -Dlevel
    // the level is 0.
    Intent intent = new Intent().putExtra("org.garnotor.MESSAGE.file", System.getProperty("mesh"))
      .putExtra("org.garnotor.MESSAGE.level", Integer.getInteger("level", 0));
    Garnotor activity = Robolectric.buildActivity(Garnotor.class, intent).setup().get();
    System.out.println(((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText());
    // This returns null when no activity was started, which is printed as none.
    Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
    System.out.println("started: " + (viewer == null ? "none" : viewer.getAction() + " " + viewer.getData()));
  }
}
