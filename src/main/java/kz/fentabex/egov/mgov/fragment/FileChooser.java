/*
 * Lets the user browse device storage, starting at the path from ExifUtils.getSdCardPath, and pick
 * a file whose location is returned to the caller as the activity result. fill lists one
 * directory: folders first, then ".p12" files (or every file when the all-files extra is true),
 * each group sorted, with an optional parent entry on top. Tapping a folder entry calls fill again
 * for that path, and tapping a file finishes with RESULT_OK. currentDir tracks the directory on
 * screen, and the result paths are built from it.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.adapters.FileArrayAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.utils.ExifUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.Item;

public class FileChooser extends BaseActivity {

    /**
     * Optional extra carrying a string resource id; a positive id is shown as a short toast when
     * the screen opens.
     */
    public final static String EXTRA_MESSAGE = MGovApplication.PACKAGE_NAME + ".extra.message";
    private File currentDir;
    private FileArrayAdapter adapter;
    private boolean mAllFiles;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);

        // The default of 0 means no toast is shown.
        int resId = getIntent().getIntExtra(EXTRA_MESSAGE, 0);
        if (resId > 0)
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();

        ActionBar actionBar = getSupportActionBar();

        // Remove application icon from action bar
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        // Defaults to false, so only ".p12" files are listed unless the caller asks for all files.
        mAllFiles = getIntent().getBooleanExtra(ExtrasUtils.EXTRA_ALL_FILES, false);
        currentDir = new File(ExifUtils.getSdCardPath());
        fill(currentDir);
    }

    private void fill(File f){
        // listFiles returns null for a folder that cannot be read. The loop then throws, the catch
        // below swallows it, and the list holds at most the parent entry.
        File[] dirs = f.listFiles();
        setTitle(getString(R.string.current_dir) +  " " + f.getName());
        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();

        try{
            for(File ff: dirs){
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);

                if(ff.isDirectory()){
                    // An unreadable subfolder counts as 0 items; for example 1 gives "1 item" and
                    // 3 gives "3 items".
                    File[] fbuf = ff.listFiles();
                    int buf = 0;
                    if(fbuf != null){
                        buf = fbuf.length;
                    }
                    else buf = 0;

                    String num_item = String.valueOf(buf);
                    if(buf == 1)
                        num_item += " item";
                    else
                        num_item += " items";

                    dir.add(new Item(ff.getName(), num_item, date_modify, ff.getAbsolutePath(), "icn_folder"));
                }
                else{
                    if (ff.getName().endsWith(".p12") || mAllFiles) {
                        // Size is shown as the raw byte count; for example a 2048-byte file shows
                        // "2048 Byte".
                        fls.add(new Item(ff.getName(), (ff.length()) + " Byte", date_modify, ff.getAbsolutePath(), "icn_certificate"));
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // Folders and files are sorted separately by Item's own ordering, so all folders come
        // before all files.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // The parent entry is added at the top unless the folder is named "sdcard" in any case
        // or has no parent. The "sdcard" check is by name only.
        if(!f.getName().equalsIgnoreCase("sdcard") && f.getParent() != null)
            dir.add(0, new Item("..", getString(R.string.file_parent_directory), "", f.getParent(), "icn_folder"));

        // Each call builds a new adapter and listener for the directory just listed.
        adapter = new FileArrayAdapter(FileChooser.this, R.layout.file_view, dir);
        ListView listView = (ListView) findViewById(R.id.file_chooser_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Item item = adapter.getItem(which);
                // Folders are recognised by their image name, which includes the ".." entry, so
                // tapping it goes up to the parent path.
                if(item.getImage().equalsIgnoreCase("icn_folder")||item.getImage().equalsIgnoreCase("icn_folder")){
                    currentDir = new File(item.getPath());
                    fill(currentDir);
                }
                else
                {
                    onFileClick(item);
                }
            }
        });

    }

    /**
     * The chosen item belongs to currentDir, so the path, the name and their "/"-joined full path
     * are returned as three extras.
     */
    private void onFileClick(Item o)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ExtrasUtils.EXTRA_GET_PATH, currentDir.toString());
        resultIntent.putExtra(ExtrasUtils.EXTRA_GET_FILE_NAME, o.getName());
        resultIntent.putExtra("FilePath", currentDir.toString()+"/"+o.getName());
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
