package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;

public final class SplashWindow extends JWindow
{

    public JLabel textLabel;
    public JLabel iconLabel;
    
    public SplashWindow(ImageIcon icon, String s)
    {
        // Both labels are centred horizontally; the text is bottom-aligned and the icon
        // nearly so, which puts the text close to the bottom edge of the image.
        textLabel = new JLabel(s, JLabel.CENTER);
        textLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        textLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        iconLabel = new JLabel(icon);
        iconLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        iconLabel.setAlignmentY(0.985F);
        // the text is laid over the image
        JPanel panel = new JPanel();
        // The text label is added first, so OverlayLayout keeps it on top of the icon.
        panel.setLayout(new OverlayLayout(panel));
        panel.add(textLabel);
        panel.add(iconLabel);
        getContentPane().add(panel);
        pack();
    }

    public final void center()
    {
        // With null the window is centred on the screen.
        setLocationRelativeTo(null);
    }
}
