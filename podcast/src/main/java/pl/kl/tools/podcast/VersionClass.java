package pl.kl.tools.podcast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class VersionClass {

  /**
   * Group 1 is the download-link paragraph text up to the space before the version, group 2 is the
   * version text and group 3 is the build digits after ", build ".
   */
  private static final Pattern VERSION_LINE =
      Pattern.compile("(\\<p class=\"downloadlink\"\\>.+ )(.*), build (\\d+)");

  public static void main(String[] args) throws IOException {
    System.out.println(generateOutput(args));
  }

  public static String generateOutput(String[] args) throws IOException {
    Matcher matcher = UpdateUtils.APP_BUILD.matcher(ChapterCreator.TITLE);
    if (matcher.find()) {
        if (args.length <= 0) {
            // Dots are removed from the version, so a version such as 3.4 contributes 34 to the
            // zip name.
            return matcher.group(1) + matcher.group(2).replace(".", "") + ".zip";
        }
        if ("build".equals(args[0])) {
            return ChapterCreator.BUILD;
        }
        if ("version".equals(args[0])) {
            return matcher.group(2);
        }
        if ("update".equals(args[0])) {
            if (args.length < 2) {
                return "Usage: VersionClass update <download page file>";
            }
            // After the page is rewritten this falls through and returns an empty string, so a
            // successful update prints nothing.
            updateDownloadFile(args[1], matcher.group(2), ChapterCreator.BUILD);
        }
    }
    return "";
  }

  /**
   * Copies every line unchanged except download-link lines whose version already equals the
   * current one; those get their build number replaced. The file is written back only when at
   * least one line changed, so a page listing another version is left untouched.
   */
  private static void updateDownloadFile(String downloadFile, String versionString, String build)
      throws IOException {
    List<String> endLines = new ArrayList<>();
    List<String> lines = FileUtilities.readTextFile(new File(downloadFile));
    boolean modified = false;
    for (String line : lines) {
      Matcher matcher = VERSION_LINE.matcher(line);
      if (matcher.find()) {
        StringBuffer sb = new StringBuffer();

        if (matcher.group(2).equals(versionString)) {
          modified = true;
          // $1 keeps the original paragraph prefix; appendTail then keeps any text after the old
          // build digits, such as closing tags.
          matcher.appendReplacement(sb, "$1" + versionString + ", build " + build);
          matcher.appendTail(sb);
          endLines.add(sb.toString());
        } else {
          endLines.add(line);
        }
      } else {
        endLines.add(line);
      }
    }

    if (modified) {
      FileUtilities.writeTextFile(new File(downloadFile), endLines);
    }
  }
}
