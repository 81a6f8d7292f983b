// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): told when the recent files change.
package pl.kl.tools.quicktools.utils;

import java.io.File;
import java.util.List;

public interface RecentFileListener {

    void recentChanged(List<File> list);
}
