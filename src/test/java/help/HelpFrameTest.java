/*
 * Tests the help window opened from the main window's "Show help" menu item. One test checks that
 * it opens on the Usage page and that every leaf topic in its tree shows its own substantial page.
 * The other test opens it twenty times and checks that each time the Usage text appears exactly
 * once. After each test, the windows are closed so that every test starts from a fresh main
 * window.
 */
package help;

import static gui.GuiTestHelper.*;
import static org.junit.Assert.*;

import gui.MainGUI;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

public class HelpFrameTest
{
    @After
    public void close() throws Exception
    {
        closeWindows();
    }

    /**
     * Returns the whole document text, trimmed, so that checks compare rendered content and ignore
     * surrounding whitespace.
     */
    private static String shown(JEditorPane pane) throws Exception
    {
        return get(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
    }

    private static JFrame openHelp(MainGUI g) throws Exception
    {
        run(menuItem(g, "Show help")::doClick);
        JFrame help = null;
        // Picks the showing frame titled "Help"; if several match, the last one enumerated wins.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && "Help".equals(f.getTitle())) help = (JFrame) f;
        assertNotNull(help);
        return help;
    }

    @Test
    public void helpOpensOnUsageAndEveryTopicShowsItsPage() throws Exception
    {
        MainGUI g = openMainWindow();
        JFrame help = openHelp(g);
        JEditorPane pane = find(help.getContentPane(), JEditorPane.class, null);
        JTree tree = find(help.getContentPane(), JTree.class, null);
        assertTrue(shown(pane).startsWith("Usage"));
        Set<String> pages = new HashSet<String>();
        // The depth-first enumeration also yields the root and inner category nodes, so only
        // leaves count as topics.
        Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
            if (!n.isLeaf()) continue;
            run(() -> tree.setSelectionPath(new TreePath(n.getPath())));
            String page = shown(pane);
            assertTrue(n + ": " + page, page.length() > 200);
            // Collecting texts in a set collapses identical pages, so two topics sharing a page
            // would lower the count below 13.
            pages.add(page);
        }
        assertEquals(13, pages.size());
    }

    @Test
    public void everyOpenShowsTheUsagePageOnce() throws Exception
    {
        MainGUI g = openMainWindow();
        for (int i = 0; i < 20; i++)
        {
            JFrame help = openHelp(g);
            JEditorPane pane = find(help.getContentPane(), JEditorPane.class, null);
            // Lets the page that setPage loads in the background finish.
            Thread.sleep(100);
            settle();
            String page = shown(pane);
            // indexOf from position 1 finds any second "Usage", which would mean the page text was
            // added twice.
            assertTrue(page, page.startsWith("Usage") && page.indexOf("Usage", 1) < 0);
            // Disposing makes the frame stop showing, so the next openHelp lookup finds only the
            // newly opened window.
            run(help::dispose);
        }
    }
}
