/*
 * Full-screen canvas that shows a splash image in state 1 and book text in state 2. openSource
 * wraps a PageSource in a PageCache and a PageNavigator. loadLines copies up to linesPerPage lines
 * from the navigator into lines, and paint draws them with a small progress square on the right
 * edge. In rotated mode the text is drawn into an off-screen image whose sides are the screen's
 * swapped, then turned onto the screen. Keys go to an installed KeyHandler, tune auto-scroll, or
 * post PageCommands to TaskQueue. setState, paint, loadLines and the direct scroll methods lock on
 * Reader.class, so paint does not run while loadLines is filling lines.
 */
package reader;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ReadingCanvas extends Canvas {
  /**
   * Null until setFont runs; setFont must come before openSource, which hands this font to the
   * PageCache.
   */
  private Font font = null;
  private int lineHeight;
  /**
   * The number of text rows on screen, derived in setFont from the font height.
   */
  private int linesPerPage;
  private PageNavigator pager;
  private Reader reader;
  private String[] lines;
  private int textColor;
  private int backgroundColor;
  private KeyHandler keyHandler;
  /**
   * The auto-scroll thread; the constructor starts it with the delay stored in the configuration.
   */
  private RepaintThread scrollController = new RepaintThread(this);
  /**
   * Four PageCommands, made once and reused; their mode numbers select the scroll distance in
   * PageCommand.run.
   */
  private final PageCommand lineUpAction = new PageCommand(this, 0);
  private final PageCommand lineDownAction = new PageCommand(this, 1);
  private final PageCommand pageUpAction = new PageCommand(this, 2);
  private final PageCommand pageDownAction = new PageCommand(this, 3);
  private int bufferWidth;
  private int bufferHeight;
  private Image buffer;
  private Graphics bufferGraphics;
  private Image splashImage;
  /**
   * 1 shows the splash and 2 shows text. In any other state paint draws nothing and keyPressed
   * ignores keys.
   */
  private int state;
  /**
   * In this class these are set only when the splash is painted. setFont and openSource read them,
   * so those two see real sizes only after the splash has been painted.
   */
  int screenWidth;
  int screenHeight;
  /**
   * The number of valid entries in lines. paint draws only these, so entries left over from an
   * earlier page are not shown.
   */
  private int lineCount = 0;

  public ReadingCanvas(Reader reader) {
    this.reader = reader;
    this.setFullScreenMode(true);
    RepaintThread.setDelay(this.scrollController, reader.getCfg().getDelay());
    this.scrollController.start();
  }

  /**
   * The splash is loaded from /1.png on the first entry to state 1 and then kept; a read failure
   * leaves it null. State 2 releases it.
   */
  public final void setState(int state) {
    synchronized (Reader.class) {
      this.state = state;
      switch (state) {
        case 1:
          if (this.splashImage == null) {
            try {
              this.splashImage = Image.createImage(this.getClass().getResourceAsStream("/1.png"));
            } catch (IOException e) {
            }
          }
          break;
        case 2:
          this.splashImage = null;
      }
    }
  }

  public final int getPageIndex() {
    return this.pager.getPageIndex();
  }

  public final int getLinePosition() {
    return this.pager.getLinePosition();
  }

  /**
   * Chooses the drawing area. When rotated, a 240x320 screen gives a 320x240 off-screen buffer;
   * otherwise paint draws straight to the screen with no buffer. The cache gets the width minus
   * one because lines are drawn from x = 1.
   */
  public final void openSource(PageSource source, int pageNum) {
    if (this.reader.getCfg().isRotated()) {
      this.bufferWidth = this.screenHeight;
      this.bufferHeight = this.screenWidth;
      this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
      this.bufferGraphics = this.buffer.getGraphics();
    } else {
      this.bufferWidth = this.screenWidth;
      this.bufferHeight = this.screenHeight;
      this.buffer = null;
    }
    PageCache pageCache = new PageCache(source, this.font, this.bufferWidth - 1, this);
    this.pager = new PageNavigator(pageCache, pageNum);
  }

  /**
   * After seeking, steps back one screen of lines. On a full screen, loadLines leaves the
   * navigator linesPerPage lines past the first shown line, so a position read at that point
   * reopens on the same first line.
   */
  public final void seek(int position, int offset) {
    this.pager.seek(position, offset);
    this.pager.scrollBack(this.linesPerPage);
  }

  /**
   * When rotated, the screen width becomes the buffer height, so it sets the line count: 320
   * pixels with a 16-pixel font give 20 lines. The lines array is replaced, so loadLines must run
   * again before text is painted.
   */
  public final void setFont(Font font) {
    this.setFullScreenMode(true);
    this.font = font;
    this.lineHeight = font.getHeight();
    if (this.reader.getCfg().isRotated()) this.linesPerPage = this.screenWidth / this.lineHeight; else this.linesPerPage = this.screenHeight / this.lineHeight;
    this.lines = new String[this.linesPerPage];
  }

  protected final void paint(Graphics graphics) {
    synchronized (Reader.class) {
      Graphics screenGraphics;
      switch (this.state) {
        case 1:
          this.screenWidth = this.getWidth();
          this.screenHeight = this.getHeight();
          // Fills the screen with white and records the screen size, then centres the splash both
          // horizontally and vertically.
          graphics.setColor(16777215);
          graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
          graphics.drawImage(this.splashImage, this.screenWidth / 2, (this.screenHeight - this.splashImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
          break;
        case 2:
          // The real screen Graphics is kept so the rotated buffer can be copied onto it at the
          // end.
          screenGraphics = graphics;
          // when rotated, draw into the off-screen buffer first
          if (this.reader.getCfg().isRotated()) {
            graphics = this.bufferGraphics;
          }

          graphics.setFont(this.font);
          graphics.setColor(this.backgroundColor);
          graphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
          graphics.setColor(this.textColor);

          for (int lineIndex = 0; lineIndex < this.lineCount; ++lineIndex) {
            String line = this.lines[lineIndex];

            int length;
            // Trailing line breaks are cut before drawing. "\r\n" loses two characters and a lone
            // '\n' or '\r' loses one. Other lines are drawn whole, and empty lines are skipped.
            // Line i is drawn at y = i * lineHeight.
            if ((length = line.length()) > 0) {
              if (line.endsWith("\r\n")) {
                graphics.drawSubstring(line, 0, length - 2, 1, lineIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
              } else if (line.charAt(length - 1) != '\n' && line.charAt(length - 1) != '\r') {
                graphics.drawString(line, 1, lineIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
              } else {
                graphics.drawSubstring(line, 0, length - 1, 1, lineIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
              }
            }
          }

          int pageCount;
          // The page count and page length are floored at 1 so the divisions below never divide by
          // zero.
          if ((pageCount = this.pager.getPageCount()) < 1) {
            pageCount = 1;
          }

          int pageLength;
          if ((pageLength = this.pager.getPageLength()) < 1) {
            pageLength = 1;
          }

          int l = 10000 / pageCount;
          int progress = this.pager.getPageIndex() * l + this.pager.getLinePosition() * l / pageLength;
          int scaledProgress = progress * this.bufferHeight / 10000;
          int indicatorY = Math.min(scaledProgress, this.bufferHeight - 3);
          graphics.setColor(this.textColor);
          graphics.fillRect(this.bufferWidth - 3, indicatorY, 3, 3);
          if (this.reader.getCfg().isRotated()) {
            // The buffer is turned a quarter turn onto the screen.
            screenGraphics.drawRegion(this.buffer, 0, 0, this.bufferWidth, this.bufferHeight, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
          }
        default:
      }
    }
  }

  /**
   * Takes the current line, then advances the navigator after each one unless it has no more. A
   * short last page therefore stops early, and lineCount tells paint how many lines were loaded.
   */
  public final void loadLines() {
    synchronized (Reader.class) {
      lineCount = 0;
      for (int i = 0; i < linesPerPage; i++) {
        String line = pager.getCurrentText();
        lineCount++;
        lines[i] = line;

        if (!pager.hasMore()) break;

        pager.scrollForward();
      }
    }
  }

  protected final void showNotify() {
    this.setFullScreenMode(true);
  }

  /**
   * Runs the command at once under the lock instead of queuing it. MenuKeyHandler uses these
   * methods, and PageCommand.run repaints as well.
   */
  public final void scrollUp() {
      synchronized (Reader.class) {
          this.lineUpAction.run();
      }
      this.repaint();
  }

  public final void scrollDown() {
      synchronized (Reader.class) {
          this.lineDownAction.run();
      }
      this.repaint();
  }

  /**
   * Keys count only in state 2, and an installed KeyHandler takes every key. Otherwise, while
   * auto-scroll runs, # and * shorten or lengthen its delay by 100 within 0..2000 and store it in
   * the configuration; for example, 150 becomes 50 and then 0. Key 0 pauses auto-scroll, and 5 or
   * FIRE pauses it and opens the menu.
   */
  protected final void keyPressed(int keyCode) {
      switch (this.state) {
          case 2:
              if (this.keyHandler != null) {
                  this.keyHandler.handleKey(keyCode);
              } else {
                  if (this.scrollController.isRunning()) {
                      switch (keyCode) {
                          case Canvas.KEY_POUND:
                              RepaintThread.setDelay(this.scrollController, Math.max(0, RepaintThread.getDelay(this.scrollController) - 100));
                              this.reader.getCfg().setDelay(RepaintThread.getDelay(this.scrollController));
                              break;
                          case Canvas.KEY_STAR:
                              RepaintThread.setDelay(this.scrollController, Math.min(2000, RepaintThread.getDelay(this.scrollController) + 100));
                              this.reader.getCfg().setDelay(RepaintThread.getDelay(this.scrollController));
                              break;
                          case Canvas.KEY_NUM0:
                              if (this.scrollController.isRunning()) {
                                  this.scrollController.pause();
                              } else {
                                  this.scrollController.resumeScrolling();
                              }
                              break;
                          case Canvas.KEY_NUM5:
                              this.scrollController.pause();
                              this.reader.menu();
                              break;
                        default:
                          switch (this.getGameAction(keyCode)) {
                              case Canvas.FIRE:
                                  this.scrollController.pause();
                                  this.reader.menu();
                          }
                      }
                  } else {
                      // Without auto-scroll, key 0 resumes it and 5 or FIRE opens the menu.
                      // Movement is posted to TaskQueue rather than run here. When rotated, 2 and
                      // 8 move by page and 4 and 6 by line; otherwise 2 and 8 move by line and 4
                      // and 6 by page.
                      switch (keyCode) {
                          case Canvas.KEY_NUM0:
                              if (this.scrollController.isRunning()) {
                                  this.scrollController.pause();
                              } else {
                                  this.scrollController.resumeScrolling();
                              }
                              break;
                          case Canvas.KEY_NUM2:
                              if (this.reader.getCfg().isRotated()) {
                                  TaskQueue.post(this.pageDownAction);
                              } else {
                                  TaskQueue.post(this.lineDownAction);
                              }
                              break;
                          case Canvas.KEY_NUM4:
                              if (this.reader.getCfg().isRotated()) {
                                  TaskQueue.post(this.lineUpAction);
                              } else {
                                  TaskQueue.post(this.pageDownAction);
                              }
                              break;
                          case Canvas.KEY_NUM5:
                              this.reader.menu();
                              break;
                          case Canvas.KEY_NUM6:
                              if (this.reader.getCfg().isRotated()) {
                                  TaskQueue.post(this.lineDownAction);
                              } else {
                                  TaskQueue.post(this.pageUpAction);
                              }
                              break;
                          case Canvas.KEY_NUM8:
                              if (this.reader.getCfg().isRotated()) {
                                  TaskQueue.post(this.pageUpAction);
                              } else {
                                  TaskQueue.post(this.lineUpAction);
                              }
                              break;
                          default:
                              // The directions follow the same mapping as 2, 4, 6 and 8.
                              switch (getGameAction(keyCode)) {
                                  case Canvas.UP:
                                      if (this.reader.getCfg().isRotated()) {
                                          TaskQueue.post(this.pageDownAction);
                                      } else {
                                           TaskQueue.post(this.lineDownAction);
                                      }
                                      break;
                                  case Canvas.LEFT:
                                      if (this.reader.getCfg().isRotated()) {
                                          TaskQueue.post(this.lineUpAction);
                                      } else {
                                          TaskQueue.post(this.pageDownAction);
                                      }
                                      break;
                                  case Canvas.RIGHT:
                                      if (this.reader.getCfg().isRotated()) {
                                          TaskQueue.post(this.lineDownAction);
                                      } else {
                                          TaskQueue.post(this.pageUpAction);
                                      }
                                      break;
                                  case Canvas.DOWN:
                                      if (this.reader.getCfg().isRotated()) {
                                          TaskQueue.post(this.pageUpAction);
                                      } else {
                                          TaskQueue.post(this.lineUpAction);
                                      }
                                      break;
                                  case Canvas.FIRE:
                                      this.reader.menu();
                              }
                          }
                      }
                  }
                  break;
              default:
          }
      }

  /**
   * Repaints at once, so colour changes from MenuKeyHandler show without another loadLines.
   */
  public final void setTextColor(int textColor) {
    this.textColor = textColor;
    this.repaint();
  }

  public final void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    this.repaint();
  }

  public final void setKeyHandler(KeyHandler keyHandler) {
    this.keyHandler = keyHandler;
  }

  /**
   * Static accessors that PageCommand uses to reach the canvas's line count, navigator and page
   * size.
   */
  static int getLineCount(ReadingCanvas canvas) {
    return canvas.lineCount;
  }

  static PageNavigator getPager(ReadingCanvas canvas) {
    return canvas.pager;
  }

  static int getLinesPerPage(ReadingCanvas canvas) {
    return canvas.linesPerPage;
  }

  static Reader getReader(ReadingCanvas canvas) {
    return canvas.reader;
  }

  static PageCommand getLineUpAction(ReadingCanvas canvas) {
    return canvas.lineUpAction;
  }
}
