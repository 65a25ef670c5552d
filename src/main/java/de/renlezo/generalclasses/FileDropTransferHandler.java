package de.renlezo.generalclasses;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Imports only file lists and hands them to the listener. Exports a JList selection as
 * newline-separated text and removes the items after a move.
 */
public final class FileDropTransferHandler extends TransferHandler{

	/**
	* Cached selected indices in the drag list
	*/
	private int[] selectedIndices=null;
	
	/**
	* Cached index where items are dropped in the drop list 
	*/
	private int dropIndex=-1;

	/**
	* Cached number of items added to the drop list. Used to calculate
	* deletion offsets in drag list.
	*/
	private int insertCount=0;
	
	private FileDropListener listener = null;

	/**
	 * Keeps construction going through the listener constructor.
	 */
	private FileDropTransferHandler(){  
	}
	
	public FileDropTransferHandler(FileDropListener listener){
		this.listener = listener;
	}

	/**
	* Create a Transferable to use as the source for a data transfer.
	* 
	* @param component The component holding the data to be transfered. This 
	*          argument is provided to enable sharing of TransferHandlers 
	*          by multiple components.
	* @return  The representation of the data to be transfered.  
	*
	*/
	@Override
	protected Transferable createTransferable(JComponent component){
		// The component must be a JList. Caching the selected indices here is what exportDone
		// later relies on.
		return new StringSelection(serializeSelection(component));
	}

	/**
	* Fetch the type of transfer action to be used.
	* 
	* @param component The component holding the data to be transfered. This 
	*          argument is provided to enable sharing of TransferHandlers 
	*          by multiple components.
	* @return  The type of transfer action
	*
	*/
	@Override
	public int getSourceActions(JComponent component){
		return COPY_OR_MOVE;
	}

	/**
	* Import the data to the component.
	* 
	* @param component  The component to receive the transfer.  This 
	*          argument is provided to enable sharing of TransferHandlers 
	*          by multiple Components.
	* @param transferable     The data to import
	* @return  true if the data was inserted into the component, false otherwise.
	*
	*/
	@Override
	public boolean importData(JComponent component, Transferable transferable){
		DataFlavor[] flavors = transferable.getTransferDataFlavors();

		if (canImport(component, flavors)){
			System.out.println("<DB>EasyListDropFilesTransferHandler.java.importData:importing.. File list flavor..");
			try{
				// Each element of the list is cast to File.
				this.importFiles((List)transferable.getTransferData(DataFlavor.javaFileListFlavor));
				return true;
			}catch(UnsupportedFlavorException ignored){
			}catch(IOException ignored){
			}

		}
		return false;
	}
	
		/**
	* Remove the old transfer if the data was a move
	* 
	* @param component The component holding the data to be transfered. This 
	*          argument is provided to enable sharing of TransferHandlers 
	*          by multiple components.
	* @param data  The data that was transferred
	* @param action the actual action that was performed 
	*
	*/
	@Override
	protected void exportDone(JComponent component, Transferable data, int action){
		// Items are removed only when the finished action was MOVE.
		removeExported(component, action == MOVE);
	}

	/**
	* This is the type of transfer we can receive
	* 
	* @param c The component holding the data to be transfered. This 
	*          argument is provided to enable sharing of TransferHandlers 
	*          by multiple components.
	* @param flavors  The data formats available for import
	* @return  true if the data formats are the right ones for this
	* component, false otherwise.
	*
	*/
	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors){
		for (int i=0; i<flavors.length; i++){
			if (DataFlavor.javaFileListFlavor.equals(flavors[i])){
				return true;
			}
		}
		return false;
	}
	
		/**
	* Take serialize the data from the selection of this list. The internal 
	* selection indices are cached for later use, and then the selected values
	* are retrieved and newline separated.
	* 
	* @param component JComponent to serialize selection from.
	* @return  Serialized String form of the values.
	*
	*/
	private String serializeSelection(JComponent component){
		/* Cache the selected indices in the source list. */
		JList list = (JList)component;
		selectedIndices = list.getSelectedIndices();

		/*
		* Get the selected values, and serialize them to a 
		* new-line separated String.
		*/
		Object[] values = list.getSelectedValues();

		StringBuffer buff = new StringBuffer();

		for (int i = 0; i < values.length; i++){
			Object val = values[i];
			// A null value becomes an empty line.
			buff.append(val == null ? "" : val.toString());
			if (i != values.length - 1){
				buff.append("\n");
			}
		}

		return buff.toString();
	}

	
	/**
	* Take the incoming list of files and turn it into an array of File, then
	* pass it to the associated FileDropListener using its onFilesDropped(File[] files)
	* method.
	* 
	* @param  files  List of files.
	*
	*/
	private void importFiles(List files){
		// An empty list still reaches the listener, as an empty array.
		if (files.size()==0){
			System.out.println("<DB>EasyListDropFilesTransferHandler.java.importFiles:length of list is zero");
		}
		File[] receivingList=new File[files.size()];
		
		for (int i=0; i<files.size(); i++){
			System.out.println("<DB>EasyListDropFilesTransferHandler.java.importString:File[" + i + "] = '" + ((File)files.get(i)).getAbsolutePath() + "'");
			receivingList[i] = (File)files.get(i);
		}
		
		this.listener.onFilesDropped(receivingList);
	}
	
	/**
	* If the remove argument is true, the drop has been
	* performed by this handler, and the data is an
	* internal reordering.  Here we remove the old entries
	* from the list.  If false, the target list was 
	* a different component, so the data had
	* been copied and remove is not necessary.
	*
	* @param c  The source list received from a "drag"
	*        operation.
	*
	* @param remove  A boolean indicator as to whether 
	*        or not this is a move and hence the original items
	*        should be removed.
	*
	*/
	private void removeExported(JComponent c, boolean remove){
		if (remove && selectedIndices != null){
			
			/*
			*  If we are moving items around in the same list , we
			* need to adjust the indices accordingly since those 
			* after the insertion point have moved.
			*/
			JList list = (JList)c;
			// The list model must be a DefaultListModel, or the cast throws.
			DefaultListModel listModel = (DefaultListModel)list.getModel();
						
			if (insertCount > 0){
				for (int i = 0; i < selectedIndices.length; i++) {
					if (selectedIndices[i] > dropIndex) {
						selectedIndices[i] += insertCount;
					}
				}
			}

			/*
			* Delete them in reverse order so that the 
			* deletions don't impact the indices of
			* the items that will be deleted later.
			*/
			for (int i = selectedIndices.length - 1; i >=0; i--) {
				listModel.remove(selectedIndices[i]);
			}
		}

		// Reset after every export so a later export never reuses old indices.
		selectedIndices = null;
		insertCount = 0;
		dropIndex = -1;
	}

}
