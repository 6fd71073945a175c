package org.garnotor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class Garnotor extends Activity
{
  private AssetManager mgr;

  private static native int loadAssetMgr(AssetManager assetManager, String filesDir, String sdcardDir, String meshFile);

  public native int garnotorDriver(int level);

  /** Called when the activity is first created. */
  @Override
    public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Must run before the first native call; otherwise loadAssetMgr and garnotorDriver throw
    // UnsatisfiedLinkError.
    System.loadLibrary("feinsdriver");

    Intent inputIntent = getIntent();

    String meshfile = inputIntent.getStringExtra("org.garnotor.MESSAGE.file");

    // write stringExtra to log
    Log.v("org.garnotor", "from spinner: meshfile " + meshfile);

    // internal memory is visible only to the app
    // use AssetManager and its API to identify directory and files
    File filesDir = getApplicationContext().getFilesDir();
    File SDcardDir = getExternalFilesDir(null);
    // load files via native AssetManager API (from Java) to file system (for C++)
    mgr = getResources().getAssets();
    // extract relative path and name for mesh file to load
    int errAMGR=loadAssetMgr(mgr, filesDir.toString(), SDcardDir.toString(), meshfile);
    // write result of loading etc to log
    Log.v("org.garnotor", "load AssetMgr result "+ errAMGR);

    // Any nonzero result skips the solver and shows only an error text.
    if ( errAMGR == 0 ) {
      Log.v("org.garnotor", "load AssetMgr done");

      TextView tv = new TextView(this);

      // Level defaults to 0 when the intent carries no level extra.
      int lvl = inputIntent.getIntExtra("org.garnotor.MESSAGE.level",0);

      int err = garnotorDriver(lvl);
      String garnotorStatus;
      if ( err == 0 ) {
        garnotorStatus="signal SUCCESS.";
      } else {
        garnotorStatus="failed with error code "+err+" !!!";
      }
      tv.setText("for lvl "+lvl+" we get "+garnotorStatus);
      // The view is shown before the file text is appended; later appends still appear because it
      // is the same view.
      setContentView(tv);

      // read outFile and show in screen
      String outPath = SDcardDir.toString()+"/"+"poisson_out.txt";
      File outFile=new File(outPath);

//-- read txt file
      Scanner fileRead;
      try {
        fileRead = new Scanner(outFile);
//-- end-of-input delimiter, so everything is read in one go
        fileRead.useDelimiter("\\Z");

        tv.append("\n");

        // With an empty file hasNext is false, so only the two newlines are added.
        while ( fileRead.hasNext() ) {
          tv.append(fileRead.next());
        }

        tv.append("\n");

        fileRead.close();
      } catch (FileNotFoundException e) {
        tv.append("\nError reading outFile "+outPath+" !!!");
      }

      // initialise visulisation
      String vtkPath = SDcardDir.toString()+"/"+"poisson.vtk";
      Intent outputIntent = new Intent();
      outputIntent.setAction(Intent.ACTION_VIEW);

      // check if file exists
      File vtkFile=new File(vtkPath);
      // The viewer is launched only if the solver returned 0, so an output file left over from an
      // earlier run is not opened on failure.
      if ( vtkFile.isFile() && err==0) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Takes everything after the first dot, so "poisson.vtk" gives "vtk", but "a.b.vtk" would
        // give "b.vtk".
        String ext = vtkFile.getName().substring(vtkFile.getName().indexOf(".") + 1);
        // May be null for an unknown extension; the intent then carries only the URI.
        String type = mime.getMimeTypeFromExtension(ext);

        tv.append("\ntrying to open visualisation file in KiwiViewer");

        // open file in KiwiViewer
        try {
          outputIntent.setDataAndType(Uri.fromFile(vtkFile), type);
          startActivity(outputIntent);
        }
        catch (ActivityNotFoundException e) {
          tv.append("\ndon't know how to handle output file,\nplease install KiwiViewer to enable graphical output!!!");
        }

      } else {
        tv.append("\nprevious errors or mesh too fine for KiwiViewer");
      }

    } else {
      Log.e("org.garnotor", "load AssetMgr failed");

      TextView tv_err = new TextView(this);

      tv_err.setText("Error: loading of AssetManager failed!");
      setContentView(tv_err);
    }
  }
}
