/*
 * Keeps the game's downloaded data packages current before the game is allowed to draw. On launch,
 * prepare hides the GL view reflectively, lays a blocking overlay over the activity and starts one
 * background worker. The worker checks the installed data against the files dir, fetches a remote
 * version string and, when it differs, reads a package manifest. It then downloads, verifies and
 * extracts each package whose recorded hash differs, and finally restarts the process. The running
 * flag keeps the worker single; every view change from the worker goes through runOnUiThread.
 * buildOverlay touches views directly, so prepare is expected on the UI thread.
 */
package com.valsaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class OPMPatch {

  private static final String TAG = "CGC-OPM";
  /**
   * Overridable with the opm.base system property; every URL is built by plain concatenation, so
   * the value must end with a slash.
   */
  static final String BASE = System.getProperty("opm.base", "http://203.0.113.10:9480/pkg/");
  /**
   * Holds one "packageName sha256" line per package already extracted; rewritten after every
   * package so an interrupted update resumes at the next one.
   */
  private static final String STATE_FILE = ".opm_pkg_state";
  /**
   * Holds the installed manifest version; its absence means a first install and also forces the
   * remote check to download.
   */
  private static final String VERSION_FILE = ".opm_pkg_version";
  /**
   * Lives under the files dir and keeps .part files and verified zips until they are extracted and
   * deleted.
   */
  private static final String DL_DIR = ".opm_dl";

  private final Activity activity;
  private final File dir;

  private FrameLayout overlay;
  private TextView titleView;
  private TextView statusView;
  private TextView detailView;
  private ProgressBar progressBar;
  private Button retryButton;
  private View glView;

  /**
   * Volatile because the worker clears it in fail/showGame while start reads and sets it from the
   * UI thread.
   */
  private volatile boolean running;

  private OPMPatch(Activity activity) {
    this.activity = activity;
    this.dir = activity.getFilesDir();
  }

  /**
   * Catches every Throwable so a failure here only logs and never stops the host activity from
   * starting.
   */
  public static void prepare(Activity activity) {
    try {
      new OPMPatch(activity).begin();
    } catch (Throwable t) {
      Log.e(TAG, "prepare failed", t);
    }
  }

  public static void installCredit(Activity activity) {
    FloatingMenu.install(activity);
  }

  private void begin() {
    try {
      // Looks up a public no-arg getGLSurfaceView on the activity's class; if it is absent or
      // returns a non-View, the overlay still shows and showGame has nothing to make visible
      // again.
      Object gl = activity.getClass().getMethod("getGLSurfaceView").invoke(activity);
      if (gl instanceof View) {
        glView = (View) gl;
        glView.setVisibility(View.GONE); // chưa có dữ liệu thì game đừng vẽ
      }
    } catch (Throwable t) {
      Log.w(TAG, "no GL view", t);
    }
    buildOverlay();
    // Only chooses the first status line; the real first-install decision is made again in work
    // after selfHeal may delete the version file.
    boolean fresh = readText(new File(dir, VERSION_FILE)) == null;
    setStatus(fresh ? "Đang kiểm tra dữ liệu game..." : "Đang kiểm tra cập nhật...", "", -1);
    start();
  }

  private void buildOverlay() {
    overlay = new FrameLayout(activity);
    overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
    overlay.setClickable(true); // chặn chạm xuống game

    LinearLayout panel = new LinearLayout(activity);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setGravity(Gravity.CENTER_HORIZONTAL);
    int pad = dp(20);
    panel.setPadding(pad, pad, pad, pad);
    panel.setBackgroundColor(Color.argb(230, 20, 20, 28));

    titleView = text(18, Color.rgb(255, 206, 64));
    titleView.setText("ONE PUNCH MAN VIỆT NAM");
    statusView = text(15, Color.WHITE);
    detailView = text(13, Color.rgb(200, 200, 200));

    progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    // The maximum of 1000 matches the permille values that setStatus passes in.
    progressBar.setMax(1000);
    progressBar.setIndeterminate(true);

    retryButton = new Button(activity);
    retryButton.setText("Thử lại");
    retryButton.setVisibility(View.GONE);
    // fail has already cleared running, so start here launches a fresh worker that resumes from
    // kept .part files and the state table.
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        retryButton.setVisibility(View.GONE);
        start();
      }
    });

    panel.addView(titleView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = dp(12);
    panel.addView(statusView, lp);
    LinearLayout.LayoutParams lpBar = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, dp(18));
    lpBar.topMargin = dp(10);
    panel.addView(progressBar, lpBar);
    LinearLayout.LayoutParams lpDetail = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lpDetail.topMargin = dp(6);
    panel.addView(detailView, lpDetail);
    LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lpBtn.topMargin = dp(10);
    panel.addView(retryButton, lpBtn);

    FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(dp(420), ViewGroup.LayoutParams.WRAP_CONTENT);
    plp.gravity = Gravity.CENTER;
    overlay.addView(panel, plp);

    activity.addContentView(overlay, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private TextView text(int sp, int color) {
    TextView t = new TextView(activity);
    t.setTextSize(sp);
    t.setTextColor(color);
    t.setGravity(Gravity.CENTER);
    return t;
  }

  /**
   * Rounds to the nearest pixel: at density 1.5, 20dp gives 20*1.5+0.5 = 30.5, truncated to 30.
   */
  private int dp(int v) {
    float d = activity.getResources().getDisplayMetrics().density;
    return (int) (v * d + 0.5f);
  }

  // permille < 0 => chuyển thanh tiến độ sang indeterminate (chờ)
  private void setStatus(final String title, final String detail, final int permille) {
    // Posts the change, so the worker thread may call this at any time; permille is expected in
    // 0..1000.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        statusView.setText(title);
        detailView.setText(detail);
        if (permille < 0) {
          progressBar.setIndeterminate(true);
        } else {
          progressBar.setIndeterminate(false);
          progressBar.setProgress(permille);
        }
      }
    });
  }

  private void fail(final String detail) {
    Log.e(TAG, "download failed: " + detail);
    // Cleared before posting so that a tap on the retry button can pass the guard in start.
    running = false;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        statusView.setText("Không tải được dữ liệu game");
        detailView.setText(detail + "\nKiểm tra kết nối mạng / dung lượng trống rồi bấm Thử lại"
            + " (phần đã tải được giữ lại).");
        // Leaves the bar at its last value instead of spinning, showing how far the run got.
        progressBar.setIndeterminate(false);
        retryButton.setVisibility(View.VISIBLE);
      }
    });
  }

  // Gỡ overlay, cho game render.
  private void showGame() {
    running = false;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
          ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (glView != null) glView.setVisibility(View.VISIBLE);
      }
    });
  }

  // Mở lại activity khởi động của app rồi thoát process.
  private void restartApp() {
    // A null launch intent throws inside the try and is only logged; the process exits either way,
    // so the next start reloads the newly extracted data.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          activity.startActivity(i);
        } catch (Throwable t) {
          Log.e(TAG, "restart failed", t);
        }
        System.exit(0);
      }
    });
  }

  private void start() {
    // Guard against a second worker thread writing the same .part files and state table.
    if (running) return;
    running = true;
    new Thread(new Runnable() {
      @Override public void run() { work(); }
    }, "opm-pkg").start();
  }

  // Dữ liệu đã cài bị thiếu thì gỡ các gói tương ứng khỏi state và xoá version để tải lại.
  private void selfHeal() {
    try {
      HashMap<String, String> state = readState();
      if (state.isEmpty()) return;
      boolean broken = false;
      if (!new File(dir, "release").isDirectory()) {
        state.clear(); // mất thư mục release: tải lại toàn bộ
        broken = true;
      } else {
        // Each pair maps a file the game reads from the files dir to the package that supplies it;
        // several files may share one package.
        String[][] lives = {{"setting", "cfg.zip"}, {"game.conf", "cfg.zip"},
            {"reslib", "reslib.zip"}, {"kos_config.db", "kosdb.zip"}};
        for (String[] live : lives) {
          // Drops a package only when its file is gone and it was recorded. For example, a missing
          // kos_config.db removes kosdb.zip, and deleting the version file then makes update
          // re-fetch only that package while the others still match.
          if (!new File(dir, live[0]).isFile() && state.remove(live[1]) != null) broken = true;
        }
      }
      if (!broken) return;
      Log.w(TAG, "installed data incomplete (game repair?), re-fetching: kept " + state.size() + " packages");
      writeState(state);
      new File(dir, VERSION_FILE).delete();
    } catch (Throwable t) {
      Log.w(TAG, "self-heal check failed", t);
    }
  }

  private void work() {
    selfHeal();
    String current = readText(new File(dir, VERSION_FILE));
    String remote;
    try {
      // Short 6-second timeout; the body is trimmed so a trailing newline on the server side does
      // not count as a new version.
      remote = trim(new String(httpGet(BASE + "version.txt", 6000), "UTF-8"));
    } catch (Throwable t) {
      // Không có mạng khi đã có dữ liệu => vào game bằng bản hiện có.
      if (current != null) {
        Log.w(TAG, "version check failed, starting with installed data " + current + ": " + t);
        showGame();
      } else {
        fail("Không kết nối được máy chủ dữ liệu (" + t.getClass().getSimpleName() + ")");
      }
      return;
    }
    // An empty reply is treated as "nothing to install" rather than as an error.
    if (remote.length() == 0 || remote.equals(current)) {
      Log.i(TAG, "game data up to date: " + current);
      showGame();
      return;
    }
    Log.i(TAG, "game data " + current + " -> " + remote);
    // Only affects the status title shown during the download.
    boolean firstInstall = current == null;
    try {
      update(remote, firstInstall);
    } catch (Throwable t) {
      Log.e(TAG, "update failed", t);
      fail(t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName());
    }
  }

  private void update(String version, boolean firstInstall) throws Exception {
    // The version is appended as a query parameter, so each version is requested at its own URL.
    String manifest = new String(httpGet(BASE + "manifest.txt?v=" + version, 15000), "UTF-8");
    ArrayList<String[]> pkgs = new ArrayList<String[]>();
    String mVersion = null;
    // Recognises "version X" and "pkg name size sha256" lines; other lines are ignored and a later
    // version line overrides an earlier one. Splitting on a single space means doubled spaces
    // produce empty fields.
    for (String line : manifest.split("\n")) {
      String[] f = trim(line).split(" ");
      if (f.length >= 2 && f[0].equals("version")) {
        mVersion = f[1];
      } else if (f.length >= 4 && f[0].equals("pkg")) {
        pkgs.add(f); // pkg name size sha256
      }
    }
    if (mVersion == null || pkgs.isEmpty()) {
      throw new IllegalStateException("Danh sách gói dữ liệu không hợp lệ");
    }

    HashMap<String, String> state = readState();
    ArrayList<String[]> todo = new ArrayList<String[]>();
    long total = 0;
    long largest = 0;
    for (String[] p : pkgs) {
      // Selects packages whose recorded hash differs or that were never recorded; an unchanged
      // hash is skipped even if its zip changed name elsewhere.
      if (!p[3].equals(state.get(p[1]))) {
        todo.add(p);
        // A non-numeric size throws NumberFormatException, which work reports through fail.
        long size = Long.parseLong(p[2]);
        total += size;
        largest = Math.max(largest, size);
      }
    }

    // Kiểm tra dung lượng trống: trừ phần đã tải dở, cộng gói lớn nhất (để giải nén) và HEADROOM.
    File dl = new File(dir, DL_DIR);
    dl.mkdirs();
    final long HEADROOM = 64 * 1024 * 1024;
    long free = dir.getUsableSpace();
    long partialDone = 0;
    for (String[] p : todo) {
      File part = new File(dl, p[1] + ".part");
      if (part.isFile()) partialDone += part.length();
    }
    // Example: 500 MB to fetch, with 100 MB already in .part files and a 300 MB largest package,
    // needs 500-100+300+64 = 764 MB free.
    long needed = total - partialDone + largest + HEADROOM;
    if (free < needed) {
      throw new IllegalStateException("Không đủ dung lượng trống: cần thêm khoảng "
          + mb(needed - free) + " MB (đang trống " + mb(free) + " MB)");
    }

    String phase = firstInstall ? "Tải dữ liệu tiếng Việt lần đầu" : "Cập nhật dữ liệu game";
    int n = 0;
    // Sums the sizes of finished packages so that the progress over all packages keeps rising
    // across package boundaries.
    long done = 0;
    for (String[] p : todo) {
      n++;
      String title = phase + " (gói " + n + "/" + todo.size() + ")";
      long size = Long.parseLong(p[2]);
      File zip = new File(dl, p[1]);

      // Tải + xác minh + ghi đè file (tự retry khi lỗi mạng)
      download(p[1], size, p[3], zip, title, done, total);
      setStatus(title, "Đang giải nén " + p[1] + "...", permille(done + size, total));
      // If extraction throws, the verified zip stays in the download dir and the next run's
      // download returns at once on the hash match.
      extract(zip);
      zip.delete();

      // Ghi bảng trạng thái sau MỖI gói: đứt mạng giữa chừng thì lần sau tải tiếp từ đây,
      // không phải từ đầu.
      state.put(p[1], p[3]);
      writeState(state);
      done += size;
    }

    // Written only after every package, so an interrupted run keeps the old version and the next
    // launch tries again.
    writeText(new File(dir, VERSION_FILE), mVersion);
    Log.i(TAG, "game data installed: " + mVersion + " (" + todo.size() + " packages, " + total + " bytes)");
    setStatus("Đã tải xong dữ liệu. Đang khởi động lại game...", "", 1000);
    // Gives the user time to read the final message before the process exits.
    Thread.sleep(1200);
    restartApp();
  }

  // Tải gói về file .part, tải tiếp bằng HTTP Range khi thử lại; chỉ đổi tên sang file đích
  // khi đủ kích thước và khớp sha256.
  private void download(String name, long size, String sha256, File zip,
      String title, long doneBefore, long totalAll) throws Exception {
    File out = new File(zip.getPath() + ".part");
    // Reuses a zip that was already verified but not yet extracted, with no network access.
    if (zip.isFile() && zip.length() == size && sha256.equals(sha256(zip))) return;

    Exception last = null;
    int attempt = 0;
    // Six attempts, sleeping 2, 4, … 12 seconds after each failure (42 s in all, including after
    // the last), then rethrowing the last error.
    while (attempt < 6) {
      try {
        long have = out.isFile() ? out.length() : 0;
        // A .part longer than the expected size cannot be a valid prefix, so it is restarted from
        // zero.
        if (have > size) { out.delete(); have = 0; }

        if (have < size) {
          HttpURLConnection conn = (HttpURLConnection) new URL(BASE + name).openConnection();
          conn.setConnectTimeout(15000);
          conn.setReadTimeout(30000);
          conn.setUseCaches(false);
          if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
          int code = conn.getResponseCode();
          // A plain 200 to a ranged request carries the whole body, so writing restarts at offset
          // zero.
          if (code == HttpURLConnection.HTTP_OK && have > 0) {
            have = 0; // server không hiểu Range -> làm lại từ đầu
          } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IllegalStateException("HTTP " + code + " " + name);
          }
          InputStream in = conn.getInputStream();
          RandomAccessFile raf = new RandomAccessFile(out, "rw");
          try {
            // Truncates the file to the resume point, discarding any bytes beyond it.
            raf.setLength(have);
            raf.seek(have);
            byte[] buf = new byte[256 * 1024];
            long written = have;
            long lastUi = 0;
            long t0 = System.currentTimeMillis();
            int r;
            while ((r = in.read(buf)) > 0) {
              raf.write(buf, 0, r);
              written += r;
              long now = System.currentTimeMillis();
              // Refreshes at most every 400 ms; the speed counts only bytes from this attempt,
              // against time since this connection opened.
              if (now - lastUi > 400) {
                double elapsed = Math.max(0.001, (now - t0) / 1000.0);
                double mbps = (written - have) / 1048576.0 / elapsed;
                setStatus(title, mb(doneBefore + written) + " / " + mb(totalAll) + " MB  ·  "
                    + String.format("%.1f MB/s", mbps), permille(doneBefore + written, totalAll));
                lastUi = now;
              }
            }
          } finally {
            raf.close();
            try {
              in.close();
            } catch (Throwable ignored) {
            }
            conn.disconnect();
          }
        }
        // A stream that ended early throws here, and the next attempt resumes from the bytes
        // already on disk.
        if (out.length() != size) {
          throw new IllegalStateException("Gói " + name + " tải thiếu (" + out.length() + "/" + size + ")");
        }
        setStatus(title, "Đang kiểm tra " + name + "...", permille(doneBefore + size, totalAll));
        // A hash mismatch deletes the .part, so the next attempt downloads from scratch instead of
        // resuming corrupt data.
        if (!sha256.equals(sha256(out))) {
          out.delete();
          throw new IllegalStateException("Gói " + name + " bị lỗi (sai sha256), tải lại");
        }
        // The old zip is removed first because renameTo can fail when the destination exists.
        zip.delete();
        if (!out.renameTo(zip)) {
          throw new IllegalStateException("Không ghi được " + zip);
        }
        return;
      } catch (Exception t) {
        last = t;
      }
      Log.w(TAG, "download " + name + " attempt " + attempt + ": " + last);
      attempt++;
      setStatus(title, "Lỗi mạng, đang thử lại... (" + attempt + ")", permille(doneBefore, totalAll));
      Thread.sleep(2000L * attempt);
    }
    throw last;
  }

  private void extract(File zip) throws Exception {
    // The trailing separator keeps a sibling such as "files2" from passing the prefix test below.
    String rootPath = dir.getCanonicalPath() + File.separator;
    ZipFile zf = new ZipFile(zip);
    try {
      byte[] buf = new byte[256 * 1024];
      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry e = entries.nextElement();
        if (e.isDirectory()) continue;
        File target = new File(dir, e.getName());
        // Rejects any entry whose name resolves outside the files dir, for example one starting
        // with "../".
        if (!target.getCanonicalPath().startsWith(rootPath)) {
          throw new IllegalStateException("bad entry " + e.getName());
        }
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        // Each entry is written to a temp file first, so an existing target is replaced only by a
        // fully written copy.
        File tmp = new File(target.getPath() + ".opmtmp");
        InputStream in = zf.getInputStream(e);
        OutputStream out = new FileOutputStream(tmp);
        try {
          int n;
          while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
          out.close();
          in.close();
        }
        // Xoá file cũ rồi đổi tên file vừa giải nén vào chỗ của nó.
        if (target.exists() && !target.delete()) {
          throw new IllegalStateException("Không thay được " + target);
        }
        if (!tmp.renameTo(target)) {
          throw new IllegalStateException("Không ghi được " + target);
        }
      }
    } finally {
      zf.close();
    }
  }

  /**
   * Reads the whole body into memory, so it is used only for the small version and manifest files;
   * any status other than 200 throws.
   */
  private static byte[] httpGet(String url, int timeoutMs) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(timeoutMs);
    conn.setReadTimeout(timeoutMs);
    conn.setUseCaches(false);
    try {
      int code = conn.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) throw new IllegalStateException("HTTP " + code);
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
      in.close();
      return bos.toByteArray();
    } finally {
      conn.disconnect();
    }
  }

  private static String sha256(File f) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    FileInputStream in = new FileInputStream(f);
    try {
      byte[] buf = new byte[1048576];
      int n;
      while ((n = in.read(buf)) > 0) {
        md.update(buf, 0, n);
      }
    } finally {
      in.close();
    }
    byte[] d = md.digest();
    StringBuilder sb = new StringBuilder();
    for (byte b : d) {
      // Produces 64 lowercase hex characters; the comparison with manifest hashes is
      // case-sensitive, so those must be lowercase too.
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }

  private HashMap<String, String> readState() {
    HashMap<String, String> m = new HashMap<String, String>();
    String s = readText(new File(dir, STATE_FILE));
    if (s != null) {
      for (String line : s.split("\n")) {
        String[] f = trim(line).split(" ");
        // Keeps only lines with exactly two fields; a missing or unreadable file yields an empty
        // map, which looks like a first install.
        if (f.length == 2) m.put(f[0], f[1]);
      }
    }
    return m;
  }

  private void writeState(HashMap<String, String> m) throws Exception {
    StringBuilder sb = new StringBuilder();
    // HashMap order is unspecified, so line order in the file can change between writes; readState
    // does not depend on it.
    for (String k : m.keySet()) sb.append(k).append(' ').append(m.get(k)).append('\n');
    writeText(new File(dir, STATE_FILE), sb.toString());
  }

  private static String readText(File f) {
    if (!f.isFile()) return null;
    try {
      BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
      try {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) sb.append(line).append('\n');
        String s = sb.toString();
        // A single-line file is trimmed, so "v12\n" reads back as "v12"; an empty file gives "",
        // not null. Multi-line text keeps a newline after every line.
        return s.indexOf('\n') == s.length() - 1 ? trim(s) : s;
      } finally {
        r.close();
      }
    } catch (Throwable t) {
      return null;
    }
  }

  private static void writeText(File f, String s) throws Exception {
    File tmp = new File(f.getPath() + ".tmp");
    // Writes and fsyncs a temp file, then swaps it in, so a crash mid-write leaves the previous
    // file intact until the short gap between delete and rename.
    FileOutputStream os = new FileOutputStream(tmp);
    try {
      os.write(s.getBytes("UTF-8"));
      os.getFD().sync();
    } finally {
      os.close();
    }
    f.delete();
    if (!tmp.renameTo(f)) throw new IllegalStateException("Không ghi được " + f);
  }

  private static String trim(String s) {
    return s == null ? "" : s.trim();
  }

  private static long mb(long bytes) {
    // Floors to whole mebibytes: 1.5 MB shows as 1.
    return bytes / (1024 * 1024);
  }

  private static int permille(long done, long total) {
    // An empty total reports complete; otherwise it clamps at 1000. For example, 250 MB of 1000 MB
    // gives 250.
    if (total <= 0) return 1000;
    return (int) Math.min(1000, done * 1000 / total);
  }
}
