package com.github.norlarel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * «Все позы в одном файле». Позиция, поворот и масштаб 3D-предметов подбираются
 * по категории и типу отображения. Файл лежит в переданном каталоге конфигов и
 * создаётся сам при первом запуске.
 * <p>
 * Формат (одна строка = одно значение):
 * <pre>
 *   &lt;категория&gt;.&lt;тип&gt;.&lt;поле&gt; = число
 * </pre>
 * Категории: {@code default, item, sword, bow, shield, armor}.
 * Типы: {@code equipped} (3-е лицо, в руке), {@code first_person} (1-е лицо,
 * от игрока), {@code inventory} (иконка), {@code entity} (лежит на земле).
 * Поля: {@code fit} (макс. размер в блоках), {@code tx ty tz}
 * (сдвиг), {@code rx ry rz} (поворот, градусы), {@code scale} (доп. множитель).
 * <p>
 * Поиск значения идёт по цепочке <b>категория -&gt; default</b>: если в файле
 * задан только {@code default.fit=...}, все предметы будут ровно этого размера;
 * захочешь для мечей свой - напиши {@code sword.fit=...}. Дефолты, если в файле
 * нет строки: fit -&gt; по типу (см. defFit), tx/ty/tz -&gt; 0,
 * rx/ry/rz -&gt; 0, scale -&gt; 1.
 */
public final class PoseConfig {

    /** Категории предмета (ключи в файле). */
    static final String[] CATS = {"default", "item", "sword", "bow", "shield", "armor"};
    /** Типы отображения. */
    static final String[] TYPES = {"equipped", "first_person", "inventory", "entity"};
    /** Поля позы, которые пишутся в файл (autofit пишется отдельно). */
    static final String[] FIELDS = {"fit", "tx", "ty", "tz", "rx", "ry", "rz", "scale"};

    private static final java.util.Properties PROPS = new java.util.Properties();
    private static boolean loaded = false;
    private static File cfgFile = null;

    private PoseConfig() {}

    /** Вызвать один раз при старте. */
    public static synchronized void init(File configDir) {
        // Only the first call counts. Later calls are ignored, even with a different directory,
        // and the file path never changes.
        if (loaded) return;
        loaded = true;
        cfgFile = new File(configDir, "geckoaddon_poses.properties");
        load(true);
    }

    /** Перечитать файл с диска без рестарта игры. */
    public static synchronized boolean reload() {
        // Before init there is no file path, so nothing is read.
        if (cfgFile == null) return false;
        return load(false);
    }

    private static boolean load(boolean createIfMissing) {
        try {
            if (createIfMissing && !cfgFile.exists()) {
                writeFile(cfgFile); // первый запуск - создаём файл с инструкцией
            }
            // The file is parsed into a separate object first, so a failed read or parse leaves
            // the current values untouched.
            java.util.Properties fresh = new java.util.Properties();
            FileInputStream in = new FileInputStream(cfgFile);
            // Read as UTF-8, the encoding writeFile writes.
            try { fresh.load(new java.io.InputStreamReader(in, "UTF-8")); } finally { in.close(); }
            // Перечитать НА МЕСТЕ (clear+putAll), а не создать новый объект.
            PROPS.clear();
            PROPS.putAll(fresh);
            System.out.println("[GeckolibAddon] позы загружены из " + cfgFile.getName());
            return true;
        } catch (Throwable t) {
            System.out.println("[GeckolibAddon] ошибка чтения конфига поз: " + t);
            return false;
        }
    }

    /** Прочитать число; если его нет - дефолт. */
    public static float f(String cat, String type, String field, float def) {
        String v = PROPS.getProperty(cat + "." + type + "." + field);
        if (v == null) v = PROPS.getProperty("default." + type + "." + field); // падение в default
        if (v == null) return def;
        // A value that does not parse as a number returns def directly. It does not fall back to
        // the default category.
        try { return Float.parseFloat(v.trim()); } catch (Exception e) { return def; }
    }

    /** Встроенный дефолт одного поля позы. */
    private static float fieldDefault(String type, String field) {
        if ("scale".equals(field)) return 1f;
        if ("autofit".equals(field)) return 1f;
        if ("fit".equals(field)) return Float.parseFloat(defFit(type));
        return 0f; // tx, ty, tz, rx, ry, rz - пустая позиция
    }

    /** Как f, но дефолт берётся из fieldDefault. */
    public static float eff(String cat, String type, String field) {
        return f(cat, type, field, fieldDefault(type, field));
    }

    /**
     * Числовой параметр предмета с цепочкой приоритета: override
     * конкретного предмета -> категория -> default -> {@code def}. Позволяет задать
     * персональные tx/ty/tz/rx/ry/rz/fit/... для одного предмета (строка
     * item:&lt;имя&gt;.&lt;тип&gt;.&lt;поле&gt; в конфиге).
     */
    public static float fi(String name, String cat, String type, String field, float def) {
        String v = null;
        // With a null name the per-item override is skipped and lookup starts at the category.
        if (name != null) v = PROPS.getProperty("item:" + name + "." + type + "." + field);
        if (v == null) v = PROPS.getProperty(cat + "." + type + "." + field);
        if (v == null) v = PROPS.getProperty("default." + type + "." + field);
        if (v == null) return def;
        try { return Float.parseFloat(v.trim()); } catch (Exception e) { return def; }
    }

    /** Как fi, но дефолт берётся из fieldDefault. */
    public static float effItem(String name, String cat, String type, String field) {
        return fi(name, cat, type, field, fieldDefault(type, field));
    }

    /** Записать значение в память (на следующее сохранение в файл). */
    public static synchronized void set(String cat, String type, String field, float val) {
        PROPS.setProperty(cat + "." + type + "." + field, trim(val));
    }

    /** Записать значение предмета в память (на следующее сохранение в файл). */
    public static synchronized void setItem(String name, String type, String field, float val) {
        PROPS.setProperty("item:" + name + "." + type + "." + field, trim(val));
    }

    /**
     * Убрать все персональные override предмета по типу - значения вернутся к
     * дефолту категории, после save() этих строк в файле не останется.
     */
    public static synchronized void clearItem(String name, String type) {
        // The trailing dot keeps a type such as "equipped" from also matching longer type names
        // that start with it.
        String pref = "item:" + name + "." + type + ".";
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // keys.
        java.util.Iterator<Object> it = PROPS.keySet().iterator();
        while (it.hasNext()) {
            Object k = it.next();
            if (k instanceof String && ((String) k).startsWith(pref)) it.remove();
        }
    }

    /** Сохранить все поз-значения в файл. */
    public static synchronized boolean save() {
        if (cfgFile == null) return false;
        try { writeFile(cfgFile); return true; }
        catch (Throwable t) { System.out.println("[GeckolibAddon] ошибка сохранения: " + t); return false; }
    }

    /** Короткий вывод числа (1 вместо 1.0). */
    private static String trim(float v) {
        // Whole numbers are written without a fraction: 1.0 becomes "1" and 0.25 stays "0.25". NaN
        // fails the comparison and is written as "NaN".
        if (v == (long) v) return Long.toString((long) v);
        return Float.toString(v);
    }

    private static void writeFile(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("# ====== GeckolibAddon - позы 3D-предметов ======\n");
        sb.append("# Поправь значения, СОХРАНИ файл и ПЕРЕЗАЙДИ в мир. Пересборка мода НЕ нужна.\n");
        sb.append("#\n");
        sb.append("# Формат:  <категория>.<тип>.<поле> = <число>\n");
        sb.append("# Категории: item, sword, bow, shield, armor   (default = для всех, если своё не задано)\n");
        sb.append("# Типы:      equipped     - 3-е лицо, предмет в руке\n");
        sb.append("#            first_person - 1-е лицо (вид от игрока)\n");
        sb.append("#            inventory    - иконка в слоте/хотбаре\n");
        sb.append("#            entity       - предмет лежит на земле\n");
        sb.append("# Поля:      tx ty tz - сдвиг (в блоках)\n");
        sb.append("#            rx ry rz - поворот вокруг осей X/Y/Z (градусы)\n");
        sb.append("#            scale    - масштаб (1 = без изменений)\n");
        sb.append("#\n");
        sb.append("# AUTO-FIT: autofit=1 -> код сам берёт габариты из .geo-модели,\n");
        sb.append("#   центрирует её и масштабирует так, чтобы её макс. размер стал = fit (в блоках).\n");
        sb.append("#   Тогда ВСЕ предметы одинакового размера и по центру автоматически.\n");
        sb.append("#   tx/ty/tz - доводка позиции, rx/ry/rz - доворот, scale - доп.множитель к авто-размеру.\n");
        sb.append("#   autofit=0 -> старый режим (только ручные tx/ty/tz/rx/ry/rz/scale).\n");
        sb.append("# LIVE-РЕДАКТОР В ИГРЕ: клавиша P - вкл/выкл. Затем стрелки - крутить,\n");
        sb.append("#   T - сменить тип (рука/1-е лицо/слот/земля), K - сохранить в этот файл.\n");
        sb.append("\n");
        // Every category, type and field is written with its effective value, so inherited values
        // become explicit lines. The first file already holds every category with the built-in
        // values. After that, changing default.* in the file no longer reaches categories that
        // have their own line.
        for (String cat : CATS) {
            for (String type : TYPES) {
                sb.append("# --- ").append(cat).append(" / ").append(type).append(" ---\n");
                // autofit is not in FIELDS. Its built-in default of 1 is passed here directly.
                appendKV(sb, cat, type, "autofit", trim(f(cat, type, "autofit", 1f)));
                for (String field : FIELDS) {
                    appendKV(sb, cat, type, field, trim(eff(cat, type, field)));
                }
                sb.append("\n");
            }
        }
        // Персональные позы отдельных предметов - сохраняем их,
        // иначе они пропадут из файла при перезаписи.
        java.util.TreeSet<String> itemKeys = new java.util.TreeSet<String>();
        // The TreeSet sorts the item keys, so they are written in a stable order.
        for (Object k : PROPS.keySet()) {
            if (k instanceof String && ((String) k).startsWith("item:")) itemKeys.add((String) k);
        }
        if (!itemKeys.isEmpty()) {
            sb.append("# ===== персональные позы предметов (правит GUI-редактор) =====\n");
            for (String k : itemKeys) {
                // The colon is escaped, or Properties.load would read it as the key's end.
                sb.append(k.replace(":", "\\:")).append('=').append(PROPS.getProperty(k)).append('\n');
            }
            sb.append("\n");
        }
        FileOutputStream out = new FileOutputStream(f);
        try {
            Writer w = new OutputStreamWriter(out, "UTF-8");
            w.write(sb.toString());
            // Only the underlying stream is closed below. Without this flush, text still buffered
            // in the writer would be lost.
            w.flush();
        } finally {
            out.close();
        }
        System.out.println("[GeckolibAddon] создан конфиг поз: " + f);
    }

    /** Дефолт fit для типа, если в файле его нет. */
    static String defFit(String type) {
        // entity defaults to 0.6 and every other type to 1.4. The value is a string that
        // fieldDefault parses.
        if ("inventory".equals(type)) return "1.4";
        if ("first_person".equals(type)) return "1.4";
        if ("entity".equals(type)) return "0.6";
        return "1.4"; // equipped (3-е лицо)
    }

    private static void appendKV(StringBuilder sb, String cat, String type, String field, String val) {
        sb.append(cat).append('.').append(type).append('.').append(field).append('=').append(val).append('\n');
    }
}
