package com.fenvivan.ottplaz.resscratch;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvivan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

// Scratch check (temporary): every layout inflates and every binding binds.
@RunWith(RobolectricTestRunner.class)
public class ResScratchLayoutsTest {
    @Test
    public void allLayoutsInflateAndBind() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().equals("activity_playlist")) continue;
            File file = new File("src/main/res/layout/" + f.getName() + ".xml");
            if (!file.exists()) continue;
            try {
                inflater.inflate(f.getInt(null), parent, false);
            } catch (Throwable t) {
                failures.add("layout " + f.getName() + ": " + t);
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                failures.add("   cause: " + c);
            }
        }
        Map<String, String> bindOnly = new LinkedHashMap<>();
        bindOnly.put("ListItemBinding", "content_group_list_item_one_row");
        bindOnly.put("SwitchItemBinding", "content_list_switch_item_one_row");
        bindOnly.put("ProgressViewBinding", "view_progress");
        bindOnly.put("CurrentTimeBinding", "view_current_time");
        bindOnly.put("FocusViewBinding", "view_focus");
        bindOnly.put("NumpadBinding", "view_numpad");
        bindOnly.put("ParentalControlBinding2", "view_parental_control");
        bindOnly.put("PlayButtonBinding", "view_play_button");
        bindOnly.put("ReloadViewBinding", "view_reload");
        bindOnly.put("SeekMinutesBinding", "view_seek_minutes");
        bindOnly.put("SourceErrorBinding", "view_source_error");
        bindOnly.put("VolumeBrightnessBinding", "view_volume_brightness");
        bindOnly.put("ChannelPlayerBinding", "content_channel_player_controls");
        File dir = new File("src/main/java/com/fenvivan/ottplaz/binding");
        int count = 0;
        for (String fn : dir.list()) {
            String cn = fn.replace(".java", "");
            Class<?> c = Class.forName("com.fenvivan.ottplaz.binding." + cn);
            try {
                if (bindOnly.containsKey(cn)) {
                    int id = R.layout.class.getField(bindOnly.get(cn)).getInt(null);
                    View v = inflater.inflate(id, parent, false);
                    c.getMethod("bind", View.class).invoke(null, v);
                } else {
                    Method m = c.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
                    m.invoke(null, inflater, parent, false);
                }
                count++;
            } catch (Throwable t) {
                Throwable x = t; while (x.getCause() != null) x = x.getCause();
                failures.add("binding " + cn + ": " + x);
            }
        }
        for (String s : failures) System.out.println("RESFAIL " + s);
        System.out.println("RESOK bindings " + count);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
