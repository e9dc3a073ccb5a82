/*
 * Lists the app's languages in a ListView, each named in its own language. A tap passes the
 * matching code to LocalizationActivity's setLanguage, reopens MainActivity and closes this
 * screen. LANGUAGES and LOCALES are parallel arrays: the row position indexes both, so entry i of
 * one must match entry i of the other, and their lengths must stay equal.
 */
package kr.co.evvavel.sf9.sideviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.Locale;

import kr.co.evvavel.sf9.MainActivity;

/**
 * The language screen: each language that SplashLogoActivity maps, named in itself. A choice
 * becomes the app's language and the main screen opens again in it.
 */
public class MultiLanguageSelectActivity extends LocalizationActivity {
    public static final String[] LANGUAGES = {"ko", "en", "ja", "th", "fr", "pt_rBR", "ar_rSA", "zh_HK"};
    public static final Locale[] LOCALES = {new Locale("ko"), new Locale("en"), new Locale("ja"), new Locale("th"),
            new Locale("fr"), new Locale("pt", "BR"), new Locale("ar", "SA"), new Locale("zh", "HK")};

    public ListView lv_language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Each locale names itself, for example new Locale("ja") gives "日本語" rather than
            // "Japanese", so a reader can find their language whatever the current one is.
            names[i] = LOCALES[i].getDisplayLanguage(LOCALES[i]);
        }
        lv_language = new ListView(this);
        lv_language.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setLanguage(LANGUAGES[position]);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if a MainActivity is already in the task, the screens above it
                // are closed and it is started again, so the main screen is rebuilt in the new
                // language rather than stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        setContentView(lv_language);
    }
}
