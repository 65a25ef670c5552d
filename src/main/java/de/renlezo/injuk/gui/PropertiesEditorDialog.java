/*
 * Shows and edits stored property values for an artist, an album of that artist, or a single
 * title, using a tree of songs on the left and an attribute table on the right. A tree selection
 * event or setSelection stores the choice in selection, and updateTable reloads the attribute list
 * and draws one row per attribute with its artist, album and title values. Clicking a row records
 * it in selectedRow and opens a boolean or percent popup, and a background thread fills the text
 * area with example artists. Picking a popup entry writes the value through the property database,
 * then redraws the table and refreshes the tree node. The toolbar adds or deletes attributes, and
 * the preview panel plays a playlist built from the tree's selected song.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.SimpleTableView.RowClickListener;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.DatabaseType;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.gui.controls.SongsTreeView;
import de.renlezo.injuk.gui.playerpanel.PreviewPanel;
import de.renlezo.injuk.logic.ArtistAlbumTitleFilter;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.PropertyDefinition;
import de.renlezo.injuk.logic.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Listens to tree selection changes through valueChanged and to table clicks through
 * onCellClicked; both paths end in updateTable, which keeps attributes and the table rows in step.
 */
public class PropertiesEditorDialog extends JDialog implements TreeSelectionListener, RowClickListener
{

  private JButton deleteButton;
  private JButton addBooleanButton;
  private JButton addPercentButton;
  /**
   * The four colours are passed unchanged to every attributeTable.addRow call; none of them
   * changes after construction.
   */
  private static final Color textColor = Color.BLACK;
  private static final Color backgroundColor = Color.WHITE;
  private JTextArea exampleText;
  private JScrollPane scrollPane;
  private JSplitPane rightSplitPane;
  private static final Color selectionBackground = Color.WHITE;
  private static final Color selectionForeground = Color.BLUE;

  private InjukMainWindow exceptionHandler;
  private Injuk injuk;

  private MusicFilePathsHandler musicFilePathsHandler;
  private PropertyDatabase propertyManager;
  /**
   * Column order here must match the indices filled in updateTable: 0 attribute name, 1 artist, 2
   * album, 3 title.
   */
  private final String [] TABLE_HEADERS = {"Attribute", "Artist", "Album", "Title"}; 
  
  /**
   * Both popups stay null until initPopupMenus runs at the end of the constructor, and they are
   * only shown from onCellClicked.
   */
  private JPopupMenu valuePopupMenu = null;
  private JPopupMenu percentPopupMenu = null;
  /**
   * Index into attributes of the row last clicked; -1 until the first click, and read by
   * selectBooleanValue and selectPercentValue when a popup entry is chosen.
   */
  private int selectedRow = -1;
  /**
   * List of PropertyDefinition objects reloaded by every updateTable call; entry i belongs to
   * table row i and to entry i of each value list returned by getValues.
   */
  private List attributes;
  /**
   * Current artist/album/title choice; while it is null, updateTable hides the table and only
   * resets the title.
   */
  private ArtistAlbumTitleItem selection = null;
  private JFrame frame = null;
  private PreviewPanel playerPanel;;

  /**
   * Stand-alone launch with a null handler and a null Injuk; with no handler, the no-argument
   * SongsTreeView constructor is used and errors from creating the managers are not reported.
   */
  public static void main(String[] args)
  {
    JFrame parent = new JFrame();
    PropertiesEditorDialog dialog = new PropertiesEditorDialog(parent, null, null);
    dialog.setVisible(true); 
  }

  public PropertiesEditorDialog(JFrame frame, InjukMainWindow p_exceptionHandler, Injuk injuk)
  {
    super(frame);
    exceptionHandler = p_exceptionHandler;
    this.injuk = injuk;
    this.frame = frame;
    
    // The managers must exist before initComponents, which passes them to SongsTreeView. If
    // creation fails, the error is reported (when there is a handler) and the dialog is still
    // built with null managers.
    try
    {
      propertyManager = new PropertyDatabase(injuk);
      musicFilePathsHandler = new MusicFilePathsHandler(injuk);
    }catch(Exception e)
    {
      if(exceptionHandler != null) exceptionHandler.showError(e);
    }
    
    initComponents();
    
    // The popups are built after initComponents, so nothing in component construction may use
    // valuePopupMenu or percentPopupMenu.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
    initPopupMenus();
  }

  /**
   * Each menu entry passes a code to the matching select method: -1 means unset (stored as null),
   * the boolean menu uses 1 for true and 0 for false, and the percent menu passes the percentage
   * itself.
   */
  private void initPopupMenus()
  {
    valuePopupMenu = new JPopupMenu();
    JMenuItem unknownItem = new JMenuItem("(unset)", 'U');
    unknownItem.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectBooleanValue(-1);} });
    valuePopupMenu.add(unknownItem);
    valuePopupMenu.addSeparator();
    JMenuItem trueItem = new JMenuItem("true", 'T');
    trueItem.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectBooleanValue(1);} });
    valuePopupMenu.add(trueItem);
    JMenuItem falseItem = new JMenuItem("false", 'F');
    falseItem.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectBooleanValue(0);} });
    valuePopupMenu.add(falseItem);

    percentPopupMenu = new JPopupMenu();
    unknownItem = new JMenuItem("(unset)", 'U');
    // unknownItem is reused for a new JMenuItem; the boolean menu keeps its own instance because
    // that one was already added.
    unknownItem.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(-1);} });
    percentPopupMenu.add(unknownItem);
    percentPopupMenu.addSeparator();
    //Zero item
    JMenuItem item = new JMenuItem("0%", '0');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(0);} });
    percentPopupMenu.add(item);
    
    item = new JMenuItem("10%", '1');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(10);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("20%", '2');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(20);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("30%", '3');
    item.addActionListener(new ActionListener(){ public final void actionPerformed(ActionEvent e){selectPercentValue(30);} });
    percentPopupMenu.add(item);
    
    item = new JMenuItem("40%", '4');
    item.addActionListener(new ActionListener(){ public final void actionPerformed(ActionEvent e){selectPercentValue(40);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("50%", '5');
    item.addActionListener(new ActionListener(){ public final void actionPerformed(ActionEvent e){selectPercentValue(50);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("60%", '6');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(60);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("70%", '7');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(70);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("80%", '8');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(80);} });
    percentPopupMenu.add(item);

    item = new JMenuItem("90%", '9');
    item.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){selectPercentValue(90);} });
    percentPopupMenu.add(item);

    // 100% takes the mnemonic H because 0 is already taken by the 0% entry.
    item = new JMenuItem("100% (H)", 'H');
    item.addActionListener(new ActionListener(){ public final void actionPerformed(ActionEvent e){selectPercentValue(100);} });
    percentPopupMenu.add(item);
    
  }

  private static String TITLE = "Properties Editor";
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() 
  {
    // Layout nesting: content panel centre holds the main split (tree | right panel), the right
    // panel holds a second split (attribute table | example text), and the north panel holds the
    // attribute toolbar on the west and the player toolbar on the east.
    this.setLocation(20, 0);
    try 
    {    
      setTitle(TITLE);
      BorderLayout thisLayout = new BorderLayout();
      getContentPane().setLayout(thisLayout);
      // The preferred size is 600x800, but setSize(800, 600) at the end of this method sets the
      // actual window size.
      setPreferredSize(new java.awt.Dimension(600, 800));
      setMinimumSize(new java.awt.Dimension(400, 400));
      {
        contentPanel = new JPanel();
        BorderLayout contentPanelLayout = new BorderLayout();
        contentPanel.setLayout(contentPanelLayout);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        {
          mainSplitPane = new JSplitPane();
          contentPanel.add(mainSplitPane, BorderLayout.CENTER);
          mainSplitPane.setDoubleBuffered(true);
          mainSplitPane.setDividerLocation(300);
          mainSplitPane.setPreferredSize(new java.awt.Dimension(590, 273));
          {
            // The full SongsTreeView constructor gets the managers and this dialog; without a
            // handler the plain constructor is used, as in main.
            if(exceptionHandler!= null)
            {
              songTreeView = new SongsTreeView(exceptionHandler, musicFilePathsHandler, propertyManager, this);
            }else
            {
              songTreeView = new SongsTreeView();
            }
            mainSplitPane.add(songTreeView, JSplitPane.LEFT);
          }
          {
            rightPanel = new JPanel();
            BorderLayout rightPanelLayout = new BorderLayout();
            rightPanel.setLayout(rightPanelLayout);
            mainSplitPane.add(rightPanel, JSplitPane.RIGHT);
            {
              rightSplitPane = new JSplitPane();
              rightPanel.add(rightSplitPane, BorderLayout.CENTER);
              rightSplitPane.setDividerLocation(310);
              {
                attributeTable = new TableView(TABLE_HEADERS, false);
                rightSplitPane.add(attributeTable, JSplitPane.LEFT);
                // Clicks on table rows reach onCellClicked, which opens the value popups.
                attributeTable.addRowClickListener(this);
              }
              {
                scrollPane = new JScrollPane();
                rightSplitPane.add(scrollPane, JSplitPane.RIGHT);
                {
                  exampleText = new JTextArea();
                  scrollPane.setViewportView(exampleText);
                  exampleText.setEditable(false);
                  exampleText.setBackground(new java.awt.Color(192,192,192));
                }
              }
            }
          }
        }
      }
      {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        {
          closeButton = new JButton();
          toolBar.add(closeButton);
          closeButton.setText("close");
          // Close only hides the window, so the instance, its selection and its managers stay
          // usable when it is shown again.
          closeButton.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){hideDialog();} });
        }
        {
          addPercentButton = new JButton();
          toolBar.add(addPercentButton);
          addPercentButton.setText("add percent attribute");
          addPercentButton.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){addPercentAttribute();} });
        }
        {
          addBooleanButton = new JButton();
          toolBar.add(addBooleanButton);
          addBooleanButton.setText("add boolean attribute ");
          addBooleanButton.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){addBooleanAttribute();}});
        }
        {
          deleteButton = new JButton();
          toolBar.add(deleteButton);
          deleteButton.setText("delete attribute");
          deleteButton.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent e){deleteAttribute();}});
        }
      }
      
      JPanel northPanel = new JPanel(new BorderLayout());

      // The preview panel is handed this dialog; createPlaylist later feeds it a playlist and
      // starts playback.
      playerPanel = new PreviewPanel(injuk, this);
      JToolBar playerToolBar = new JToolBar();
      playerToolBar.add(playerPanel);
      playerToolBar.setFloatable(false);
      
      JPanel propertiesToolsPanel = new JPanel(new BorderLayout());
      propertiesToolsPanel.add(toolBar, BorderLayout.NORTH);
      
      northPanel.add(propertiesToolsPanel, BorderLayout.WEST);
      northPanel.add(playerToolBar, BorderLayout.EAST);
      contentPanel.add(northPanel, BorderLayout.NORTH);
          
      this.setSize(800, 600);
    } catch (Exception e) 
    {
      // Any failure while building components is only printed, so the dialog may open with parts
      // missing.
      e.printStackTrace();
    }
  }
  
  private void hideDialog()
  {
    this.setVisible(false);
  }
  
  private JButton closeButton;
  private JPanel contentPanel;
  private JSplitPane mainSplitPane;
  private TableView attributeTable;
  private JPanel rightPanel;
  private JToolBar toolBar;
  private SongsTreeView songTreeView;
  
  /**
   * Modes are compared with == in updateTable, which works only because these same shared Integer
   * instances are assigned and compared; they are also passed to addRow with each row.
   */
  private static Integer MODE_NONE = new Integer(0);
  private static Integer MODE_ALL = new Integer(1);
  private static Integer MODE_SINGLE = new Integer(2);
  
  /**
   * Formats one stored value for a cell: null gives "(no set)", Integer 50 gives "50%", Boolean
   * true gives "true", and any other type gives "???".
   */
  private static String valueToString(Object value)
  {
    if(value == null)
    {
      return "(no set)";
    }
    if(value instanceof Integer)
    {
      return ((Integer) value).toString() + "%";
    }
    if(value instanceof Boolean)
    {
      return ((Boolean) value).toString();
    }
      
    return "???";
  }
  
  /**
   * Chooses a mode from the selection: artist only gives MODE_NONE (only the artist column
   * filled), artist plus album gives MODE_SINGLE (artist and album), and any title gives MODE_ALL
   * (all three). Each getValues call returns a list parallel to attributes. On any failure the
   * error is shown and the method returns, leaving the table cleared or partly filled.
   */
  private void updateTable()
  {
    updateTitle();
    if(selection == null)
    {
      attributeTable.setVisible(false);
      return;
    }
    attributeTable.setVisible(true);
    attributeTable.clearRows();

    try
    {
      attributes = propertyManager.getAttributes();
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not get property attributes", e));
      return;
    }
    List artistValues = null;
    List albumValues = null;
    List titleValues = null;
    Integer mode = MODE_NONE;
    try
    {
      // Arguments to getValues are attributes, artist, title, album; artist-level values are
      // always loaded.
      artistValues = propertyManager.getValues(attributes, selection.getArtist(), null, null);
      if(selection.getTitle() != null)
      {
        titleValues = propertyManager.getValues(attributes, selection.getArtist(), selection.getTitle(), null);
        // Album values are loaded with the selection's album even when a title is set, so the
        // album column still shows the album level.
        albumValues = propertyManager.getValues(attributes, selection.getArtist(), null, selection.getAlbum());
        mode = MODE_ALL;
      }else
      {
        if(selection.getAlbum() != null)
        {
          albumValues = propertyManager.getValues(attributes, selection.getArtist(), null, selection.getAlbum());
          mode = MODE_SINGLE;
        }
      }
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not get values", e));
      return;
    }
    try
    {
      for (int i = 0; i < attributes.size(); i++)
      {
        PropertyDefinition property = (PropertyDefinition) attributes.get(i);
        Object[] rowVector = new Object[4];
        rowVector[0] = property.getName();
        rowVector[1] = artistValues != null ? valueToString(artistValues.get(i)) : "(no data)";
        // Example: selection (artist, album, null) gives MODE_SINGLE, so column 2 shows an album
        // value such as "40%" and column 3 stays empty.
        rowVector[2] = (mode == MODE_SINGLE || mode == MODE_ALL) ? (albumValues != null ? valueToString(albumValues.get(i)) : "(no data)") : "";
        rowVector[3] = mode == MODE_ALL ? (titleValues != null ? valueToString(titleValues.get(i)) : "(no data)") : "";
        attributeTable.addRow(rowVector, textColor, backgroundColor, selectionBackground, selectionForeground, mode);
      }
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not get property values", e));
      return;
    }
  }
  
 

  @Override
  public void valueChanged(TreeSelectionEvent e)
  {
    // The tree may return null here, which makes updateTable hide the table.
    selection = songTreeView.getSelectedSong();
    updateTable();
  }

  @Override
  public final void onCellClicked(int row, int column, MouseEvent e)
  {
    // Uses the table's first selected row, not the row argument, as the index into attributes.
    int[] selectedRows = attributeTable.getSelectedRows();
    if(selectedRows.length == 0) return; //no selection (e.g. after updateTable)
    int selectedRow = selectedRows[0];
    System.out.println("<DB>PropertiesEditorDialog.java.mouseLeftClicked:Selected Row:" + selectedRow); 
    this.selectedRow = selectedRow;
    // Only Boolean and Percent attributes open a popup and load example values; rows of any other
    // type do nothing.
    if(((PropertyDefinition) attributes.get(selectedRow)).type == PropertyType.Boolean)
    {
      valuePopupMenu.show(e.getComponent(), e.getX(), e.getY());
      showExampleValues(((PropertyDefinition) attributes.get(selectedRow)));
    }
    if(((PropertyDefinition) attributes.get(selectedRow)).type == PropertyType.Percent)
    {
      percentPopupMenu.show(e.getComponent(), e.getX(), e.getY());
      showExampleValues(((PropertyDefinition) attributes.get(selectedRow)));
    }
  }

  @Override
  public final void onRowDoubleClicked(int row)
  {
  }
  
  /**
   * Writes the chosen percentage for the attribute at selectedRow, or null for -1. The level
   * follows the selection: with a title the album argument is cleared so the value lands on the
   * title; with album only on the album; otherwise on the artist. Requires selection and
   * selectedRow to be set, which a preceding row click ensures.
   */
  private void selectPercentValue(int value)
  {
    System.out.println("<DB>PropertiesEditorDialog.java.selectPercentValuePopupMenuSelection:row:" + selectedRow);
    System.out.println("<DB>PropertiesEditorDialog.java.selectPercentValuePopupMenuSelection:value = " + value);
    System.out.println("<DB>PropertiesEditorDialog.java.selectPercentValuePopupMenuSelection:property at row:" + ((PropertyDefinition) attributes.get(selectedRow)).getName());
    
    Integer valueInt = null; //null means unset
    if(value >= 0)
    {
      valueInt = new Integer(value);
    }

    String albumArg = selection.getAlbum();
    if(selection.getTitle() != null)
    {
      albumArg = null; //title prevails album
    }
    try
    {
      propertyManager.setValue((PropertyDefinition) attributes.get(selectedRow), selection.getArtist(), selection.getTitle(), albumArg, valueInt);
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not set properties",e));
    }
    // The table and the tree node are refreshed even when setValue failed, so the display always
    // shows the stored state.
    updateTable();
    songTreeView.refreshNode();
  }

  /**
   * Same flow as selectPercentValue; code 0 stores false, 1 stores true, and any other code, such
   * as -1, stores null to unset the value.
   */
  private void selectBooleanValue(int value)
  {
    System.out.println("<DB>PropertiesEditorDialog.java.selectPercentValuePopupMenuSelection:row:" + selectedRow);
    System.out.println("<DB>PropertiesEditorDialog.java.selectPercentValuePopupMenuSelection:value = " + value);
    
    Boolean valueBool = null; //null means unset
    if(value == 0)
    {
      valueBool = new Boolean(false);
    } else if(value == 1)
    {
      valueBool = new Boolean(true);
    }

    String albumArg = selection.getAlbum();
    if(selection.getTitle() != null)
    {
      albumArg = null; //title prevails album
    }
    try
    {
      propertyManager.setValue((PropertyDefinition) attributes.get(selectedRow),  selection.getArtist(), selection.getTitle(), albumArg, valueBool);
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not set properties",e));
    }
    updateTable();
    songTreeView.refreshNode();
  }

  /**
   * The input dialog returns null on cancel, which ends the method; an empty name is passed on to
   * the database as is.
   */
  private void addPercentAttribute()
  {
    String name = JOptionPane.showInputDialog(this, "Attribute name");
    if(name == null) return;
    try
    {
      propertyManager.addPercentAttribute(name);
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not add attribute '" + name + "'" ,e));
      return;
    }
    // With no selection, updateTable only resets the title, so the new attribute appears on the
    // next selection.
    updateTable();
    JOptionPane.showMessageDialog(this, "Property '" + name + "\' added.");
  }
  
  
  /**
   * Same flow as addPercentAttribute, but creates a boolean attribute.
   */
  private void addBooleanAttribute()
  {
    String name = JOptionPane.showInputDialog(this, "Attribute name");
    if(name == null) return;
    try
    {
      propertyManager.addBooleanAttribute(name);
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not add attribute '" + name + "'" ,e));
      return;
    }
    updateTable();
    JOptionPane.showMessageDialog(this, "Property '" + name + "\' added.");
  }

  private void deleteAttribute()
  {
    // Derby databases are excluded before any query is made.
    if(injuk.getDatabaseType() == DatabaseType.derby )
    {
      JOptionPane.showMessageDialog(this, "Unfortunately the Derby database does not support dropping attributes...");
      return;
    }
    
    List attributeStrings = new ArrayList();
    List allAttributes;
    try
    {
      allAttributes = propertyManager.getAttributes();
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not get property attributes", e));
      return;
    }
    for (Iterator iterator = allAttributes.iterator(); iterator.hasNext();)
    {
      PropertyDefinition propertyDefinition = (PropertyDefinition) iterator.next();
      attributeStrings.add(propertyDefinition.getName());
    }
    // The choice is read right after setVisible returns, so this relies on that call blocking
    // until the dialog closes; a null choice means cancel.
    DeleteAttributeDialog dialog = new DeleteAttributeDialog(frame, attributeStrings);
    dialog.setVisible(true);
    String name = dialog.getSelectedAttribute();
    
    if(name == null) return;
    // A second confirmation is required; anything other than Yes leaves the attribute in place.
    int returnVal = JOptionPane.showConfirmDialog(this, "Really delete attribute '" + name + "'?", "Confirm delete attribute", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if(returnVal != JOptionPane.YES_OPTION) return;
    try
    {
      propertyManager.removeAttribute(name);
    }catch(Exception e)
    {
      exceptionHandler.showError(new Exception("Could not delete property '" + name + "'" ,e));
      return;
    }
    updateTable();
  }
  
  /**
   * Sets the heading at once, then a new thread appends one line per value, each listing the
   * artists returned for it. Boolean attributes give a "true:" and a "false:" line; percent
   * attributes give eleven lines from 100% down to 0%. Any exception replaces the whole text with
   * the error message.
   */
  private void showExampleValues(final PropertyDefinition definition)
  {
    exampleText.setText(definition.getName() + " exapmle values:\n");
    Thread t = new Thread()
    {
      public final void run()
      {
        try
        {
          // sleep(0) only yields to other threads between queries; it does not delay.
          sleep(0);
        }catch(InterruptedException e1)
        {
          exampleText.setText("Error:" + e1.getMessage());
          e1.printStackTrace();
        }
        if(definition.type == PropertyType.Boolean)
        {
          try
          {
            List artistsTrue = propertyManager.getArtistsByFlag(definition, true, 3);
            exampleText.setText(exampleText.getText() + "true:" + artistsTrue + "\n");
            sleep(0);
            List artistsFalse = propertyManager.getArtistsByFlag(definition, false, 3);
            exampleText.setText(exampleText.getText() + "false:" + artistsFalse + "\n");
            sleep(0);
          }catch(Exception e)
          {
            e.printStackTrace();
            exampleText.setText("Error:" + e.getMessage());
          }
        }else
        {
          try
          {
            // i runs 10 down to 0, so the queries use 100, 90, ... 0 and the lines appear highest
            // first.
            for(int i = 10; i >= 0; i--)
            {
              List artists = propertyManager.getArtistsByPercent(definition,  i * 10, 3);
              exampleText.setText(exampleText.getText() + (i*10) + "%:" + artists + "\n");
              sleep(0);
            }
          }catch(Exception e)
          {
            e.printStackTrace();
            exampleText.setText("Error:" + e.getMessage());
          }
        }
      }
    };
    t.start();
  }

  /**
   * Builds the playlist from the tree's selected song, not from the selection field, and does
   * nothing when the tree has no selection.
   */
  private void createPlaylist()
  {
    ArtistAlbumTitleItem selectedSong = songTreeView.getSelectedSong();
    if(selectedSong == null) return;

    PlayList pl = null;
    try
    {
      ArtistAlbumTitleFilter filter = new ArtistAlbumTitleFilter(injuk);
      // Converts the dialog's ArtistAlbumTitleItem into the logic package's type expected by the
      // filter.
      filter.addItem(new de.renlezo.injuk.logic.ArtistAlbumTitleItem(selectedSong.getArtist(), selectedSong.getAlbum(), selectedSong.getTitle()));
      // The current attributes list is passed along with the single-item filter.
      pl = PlayList.createPlayList(injuk, null, filter, null, attributes, true, -1);
    }catch(Exception e)
    {
      this.exceptionHandler.showError(new Exception("Could not create playlist", e));
      return;
    }
   
    playerPanel.setSongSource(pl);
    playerPanel.playSelected();
  }

  /**
   * Selects the item in the tree, stores a separate ArtistAlbumTitleItem as the current selection
   * and redraws the table and title.
   */
  public final void setSelection(String artist, String album, String title)
  {
    System.out.println("<DB>PropertiesEditorDialog.java.setSelection:aritst = '" + artist + ", album = '" + album + "', title = '" + title + "'");
    songTreeView.setSelection(new ArtistAlbumTitleItem(artist, album, title));
    selection = new ArtistAlbumTitleItem(artist, album, title);
    updateTable();
  }
  
  /**
   * Example: artist "A", album "B", no title gives "Properties Editor - A, B"; a null selection
   * restores the plain title.
   */
  private void updateTitle()
  {
    if(selection == null)
    {
      this.setTitle(TITLE);
      return;
    }
    StringBuffer label = new StringBuffer();
    label.append(selection.getArtist());
    if(selection.getAlbum() != null)
    {
      label.append(", ");
      label.append(selection.getAlbum());
    }
    if(selection.getTitle() != null)
    {
      label.append(", ");
      label.append(selection.getTitle());
    }
    this.setTitle(TITLE + " - " + label);
  }
  
  /**
   * Only tells the tree to start loading; the selection field and the table are left as they are.
   */
  public final void clearSelection()
  {
    songTreeView.startLoading();
  }
  
  /**
   * Public entry point that plays the song currently selected in the tree.
   */
  public final void playSelection()
  {
    createPlaylist();
  }
}
