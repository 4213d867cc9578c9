/*
 * Checks how GuideUrl splits a url below the base into a file name, a path under a guide folder,
 * and that folder, using the platform separator.
 */
package fr.alsatec.pro.coprapro.guideoffline;

import static org.junit.Assert.assertEquals;

import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import java.io.File;

import org.junit.Test;

public class GuideUrlTest {

    private static final String BASE = "https://api.backend.example/guide/";

    /**
     * Returns the file name, the complete name and the folder, in that order, for a url built from
     * BASE plus path.
     */
    private static String[] names(String path) {
        GuideUrl url = new GuideUrl(BASE + path, "2026-11-20 10:00:00", false);
        return new String[]{url.getFileName(BASE), url.getCompleteFileName(BASE), url.getFolderDirectories(BASE)};
    }

    /**
     * One, two and three segments map under guide: for example, a/b/c.html gives c.html,
     * guide/a/b/c.html and guide/a/b.
     */
    @Test
    public void fileNamesFollowUpToThreeParts() {
        String s = File.separator;
        assertEquals("index.html|guide" + s + "index.html|guide", String.join("|", names("index.html")));
        assertEquals("logo.png|guide" + s + "img" + s + "logo.png|guide" + s + "img", String.join("|", names("img/logo.png")));
        assertEquals("c.html|guide" + s + "a" + s + "b" + s + "c.html|guide" + s + "a" + s + "b", String.join("|", names("a/b/c.html")));
        // Four parts or more map to no file.
        assertEquals("||", String.join("|", names("a/b/c/d.html")));
    }
}
