/*
 * Stand-in for mark.printing.DocumentPrinter, an outside printing library that no package
 * registry serves. It has only the members TortaZo calls, built on java.awt.print: a page setup
 * dialog, a quick print, and a preview of the pages. On a machine with no print service the job
 * goes to a PostScript file named after the job, in the working folder.
 */
package mark.printing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.print.StreamPrintService;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class DocumentPrinter {

    private PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();

    /** Shows the page dialog; the page format chosen is used by print and printPreview. */
    public void pageSetup() {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.getPrintService() == null) {
                job.setPrintService(postScript(new ByteArrayOutputStream()));
            }
            pageFormat = job.pageDialog(pageFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Prints the pane without a dialog, through a job named title. */
    public void print(JEditorPane pane, MessageFormat header, MessageFormat footer, String title) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(title);
            job.setPrintable(pane.getPrintable(header, footer), pageFormat);
            if (job.getPrintService() != null) {
                job.print();
                return;
            }
            File file = new File(title + ".ps");
            try (OutputStream out = new FileOutputStream(file)) {
                job.setPrintService(postScript(out));
                job.print();
            }
            System.out.println("Printed to " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the pages the printable draws, one image a page, with a button that prints them. */
    public void printPreview(final JFrame owner, final JEditorPane pane, final MessageFormat header,
            final MessageFormat footer, final String title) {
        Printable printable = pane.getPrintable(header, footer);
        Box pages = Box.createVerticalBox();
        try {
            for (int page = 0; ; page++) {
                BufferedImage image = new BufferedImage((int) pageFormat.getWidth(),
                        (int) pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                int result = printable.print(g, pageFormat, page);
                g.dispose();
                if (result == Printable.NO_SUCH_PAGE) {
                    break;
                }
                pages.add(new JLabel(new ImageIcon(image)));
                pages.add(Box.createVerticalStrut(10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JDialog dialog = new JDialog(owner, title, false);
        JButton printButton = new JButton("Print");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                print(pane, header, footer, title);
            }
        });
        dialog.getContentPane().add(new JScrollPane(pages), java.awt.BorderLayout.CENTER);
        dialog.getContentPane().add(printButton, java.awt.BorderLayout.SOUTH);
        dialog.setSize(660, 700);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /** A print service that writes PostScript to out, for a machine with no printer. */
    private static StreamPrintService postScript(OutputStream out) {
        return PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out);
    }
}
