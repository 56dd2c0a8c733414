/*
 * Static helpers that let tests drive the windows from the test thread. get and run hand work to
 * the Swing event thread with invokeAndWait, and run then calls settle so that the events the work
 * queued have run before the test reads the result. find and all walk the component tree in order,
 * matching buttons and labels by their visible text, and beside finds the input that shares a
 * label's parent. withDialogs starts an action with invokeLater and polls from the test thread for
 * dialogs to answer. Because invokeAndWait is refused on the event thread, every helper must be
 * called from a test thread.
 */
package gui;

import static org.junit.Assert.assertNotNull;

import data.Dataset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the program's windows the way a user does: on the event thread, by the texts the user
 * sees, answering the dialogs that the actions open.
 */
public class GuiTestHelper
{
    public static <T> T get(Callable<T> c) throws Exception
    {
        // The result and any exception are carried back in atomic references, so a checked
        // exception from the callable is rethrown unchanged on the test thread.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(c.call()); } catch (Exception e) { failure.set(e); }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    public static void run(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
        settle();
    }

    /** Lets the repaints, and the panel updates they make, run. */
    public static void settle() throws Exception
    {
        // Each empty task waits for everything queued before it, so events that queued events run
        // too, up to three rounds deep.
        for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> {});
    }

    public static MainGUI openMainWindow() throws Exception
    {
        // The window is built on the event thread, as Swing requires.
        MainGUI g = get(MainGUI::new);
        settle();
        return g;
    }

    public static void closeWindows() throws Exception
    {
        run(() -> {
            // Disposing every window, dialogs included, keeps one test's windows from leaking into
            // the next.
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /** The first component of the type under root whose text, if one is given, is the text. */
    public static <T extends Component> T find(Container root, Class<T> type, String text)
    {
        // Depth-first, in component order: a match is returned before its own children are
        // searched, and null means none was found.
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) return type.cast(c);
            if (c instanceof Container)
            {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String textOf(Component c)
    {
        // Components without text match only a search whose text is null.
        if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
        if (c instanceof JLabel) return ((JLabel) c).getText();
        return null;
    }

    /** The text of the first label under root that starts with the prefix. */
    public static String text(Container root, String prefix) throws Exception
    {
        return get(() -> {
            // Fails the test with an AssertionError when no label starts with the prefix.
            for (JLabel l : all(root, JLabel.class))
                if (l.getText() != null && l.getText().startsWith(prefix)) return l.getText();
            throw new AssertionError("no label " + prefix);
        });
    }

    /**
     * Collects every match, nested ones included, in the same order find searches.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** What the component shows, painted into an image. */
    public static BufferedImage paint(Component c) throws Exception
    {
        return get(() -> {
            // The image takes the component's current size, so the component must already be laid
            // out with a non-zero width and height.
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            c.paint(g);
            g.dispose();
            return img;
        });
    }

    /** The colour of the plot's pixel at the data point (x, y). */
    public static Color colourAt(Plotter p, double x, double y) throws Exception
    {
        // Maps the data point to plot pixels, then reads that pixel from a fresh paint.
        Point pt = p.plotCoord(new Point2D.Double(x, y));
        return new Color(paint(p).getRGB(pt.x, pt.y));
    }

    /** The field or box of the type that stands beside the label. */
    public static <T extends Component> T beside(Container root, String label, Class<T> type)
    {
        JLabel l = find(root, JLabel.class, label);
        assertNotNull(label, l);
        // Searches only the label's parent, so the input must share the label's container and be
        // the first component of its type there.
        return find(l.getParent(), type, null);
    }

    public static void type(Container root, String label, String text) throws Exception
    {
        JTextField f = beside(root, label, JTextField.class);
        run(() -> f.setText(text));
    }

    public static void select(Container root, String label, String item) throws Exception
    {
        JComboBox<?> box = beside(root, label, JComboBox.class);
        // A non-editable box keeps its old selection when the item is not one of its entries.
        run(() -> box.setSelectedItem(item));
    }

    public static void press(Container root, String text) throws Exception
    {
        AbstractButton b = find(root, AbstractButton.class, text);
        assertNotNull(text, b);
        // doClick fires the button's action listeners as a user's click does.
        run(b::doClick);
    }

    public static JMenuItem menuItem(MainGUI g, String text)
    {
        // Only the items directly under each top-level menu are searched; items in submenus are
        // not.
        for (int i = 0; i < g.getJMenuBar().getMenuCount(); i++)
        {
            JMenu m = g.getJMenuBar().getMenu(i);
            for (Component c : m.getMenuComponents())
                if (text.equals(textOf(c))) return (JMenuItem) c;
        }
        throw new AssertionError("no menu item " + text);
    }

    public static void chooseAlgorithm(MainGUI g, String name) throws Exception
    {
        JTree tree = find(g.getContentPane(), JTree.class, null);
        run(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            Enumeration<?> nodes = root.depthFirstEnumeration();
            while (nodes.hasMoreElements())
            {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
                // Every node whose user object equals the name is selected in turn, so if several
                // match, the last one visited stays selected.
                if (name.equals(n.getUserObject())) tree.setSelectionPath(new TreePath(n.getPath()));
            }
        });
    }

    public static Plotter plotter(MainGUI g)
    {
        return find(g.getContentPane(), Plotter.class, null);
    }

    public static void setWarnings(MainGUI g, boolean on) throws Exception
    {
        JMenuItem warnings = menuItem(g, "Enable plot warnings");
        // Clicks only when the state differs, so the call sets the option rather than toggling it.
        if (warnings.isSelected() != on) run(warnings::doClick);
    }

    /** Makes a dataset of x, y, label triples. */
    public static Dataset dataset(double... xyl)
    {
        Dataset d = new Dataset();
        // A length that is not a multiple of three runs past the array; for example, (1, 2, 1, 3,
        // 4, 2) gives (1, 2) of class 1 and (3, 4) of class 2.
        for (int i = 0; i < xyl.length; i += 3) d.addDatapoint(xyl[i], xyl[i + 1], xyl[i + 2]);
        return d;
    }

    public static void mouse(Plotter p, int id, double x, double y) throws Exception
    {
        run(() -> {
            Point pt = p.plotCoord(new Point2D.Double(x, y));
            // Drag events carry the button 1 down mask, as a real drag does; other events carry no
            // modifiers. Every event has a click count of 1.
            p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, pt.x, pt.y, 1, false,
                    MouseEvent.BUTTON1));
        });
    }

    public static void click(Plotter p, double x, double y) throws Exception
    {
        mouse(p, MouseEvent.MOUSE_CLICKED, x, y);
    }

    /**
     * Runs the action on the event thread and closes every dialog it opens. A file chooser takes
     * the next answer, a File; a question takes the next answer as its value; a message is closed.
     * Returns the messages and questions shown, in order; over 20 of them, as from an endless loop,
     * fail.
     */
    public static List<String> withDialogs(Runnable action, Object... answers) throws Exception
    {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // invokeLater rather than invokeAndWait: a modal dialog blocks the action on the event
        // thread, and the test thread must stay free to find and answer it.
        SwingUtilities.invokeLater(() -> {
            // done is set in finally, so the loop ends even when the action throws.
            try { action.run(); } catch (Throwable t) { failure.set(t); } finally { done.set(true); }
        });
        List<String> messages = new ArrayList<String>();
        int next = 0;
        long end = System.currentTimeMillis() + 60000;
        while (!done.get())
        {
            // Gives up after 60 seconds or after more than 20 dialogs.
            if (System.currentTimeMillis() > end || messages.size() > 20)
                throw new AssertionError("still open after " + messages);
            // A modal dialog keeps dispatching events while it blocks, so this lookup still runs
            // on the event thread.
            JDialog d = get(GuiTestHelper::openDialog);
            if (d == null)
            {
                Thread.sleep(20);
                continue;
            }
            JFileChooser fc = find(d.getContentPane(), JFileChooser.class, null);
            JOptionPane pane = find(d.getContentPane(), JOptionPane.class, null);
            if (fc != null)
            {
                // Answers are used in order, and only file choosers and questions use them; a
                // chooser's answer must be a File.
                File f = (File) answers[next++];
                SwingUtilities.invokeAndWait(() -> {
                    fc.setSelectedFile(f);
                    fc.approveSelection();
                });
            }
            else
            {
                // A pane whose option type is DEFAULT_OPTION counts as a plain message and is
                // closed with OK; any other pane is a question and takes the next answer.
                boolean question = pane.getOptionType() != JOptionPane.DEFAULT_OPTION;
                Object value = question ? answers[next++] : Integer.valueOf(JOptionPane.OK_OPTION);
                messages.add(String.valueOf(pane.getMessage()));
                // Setting the pane's value closes its dialog, which lets the blocked action
                // continue.
                SwingUtilities.invokeAndWait(() -> pane.setValue(value));
            }
        }
        // Once the action is done, settle lets the updates it queued run before the caller checks
        // the results.
        settle();
        // A failure inside the action fails the test only after its dialogs have been closed.
        if (failure.get() != null) throw new AssertionError(failure.get());
        return messages;
    }

    private static JDialog openDialog()
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
        return null;
    }
}
