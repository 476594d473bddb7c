/*
 * Global server data combined with client-side navigation state. The serialized fields describe
 * menu, search, suggest, cart, flows and the URL whitelist. The transient fields track the active
 * flow, two Uri stacks and flow-exit state. Every change made through loadContentPagerStack,
 * loadFlowDialogStack, clearFlowDialogStack or setCurrentFlow records an UndoOperation, so a batch
 * of changes can be rolled back with executeUndoOperations or discarded with clearUndoOperations.
 * A new instance can take over the transient state of an older one through
 * copyTransientFieldsFrom.
 */
package de.alrelix.data.meta;

import android.net.Uri;

import de.alrelix.data.flow.FlowAction;
import de.alrelix.data.flow.MobileAppFlow;
import de.alrelix.network.validation.Required;
import de.alrelix.ui.main.UndoOperation;
import de.alrelix.ui.main.UriStack;

import java.util.ArrayList;
import java.util.List;

/**
 * "Globale" Daten über Menü, Suche, Warenkorb und Flows.
 */
public class MetaData extends TrackableObject
{
	/**
	 * Public, static and mutable, starting as null; any code can read or replace the shared
	 * instance.
	 */
	public static MetaData sharedMetaData = null;
	@Required
	private CartChangedCookieData cartChangedCookie;
	@Required
	private CartUrlData cartUrl;
	private String[] colors;
	/**
	 * Transient, so it is never read from the server data and is carried between instances only by
	 * copyTransientFieldsFrom.
	 */
	private transient MobileAppFlow currentFlow;
	private MobileAppFlow[] flows;
	private String footerHtml;
	/**
	 * Defaults to false when the server data leaves it out.
	 */
	private Boolean activeCouponsAction = false;
	@Required
	private MenuData menu;
	@Required
	private SearchData search;
	@Required
	private SuggestData suggest;
	private final transient UriStack contentPagerStack = new UriStack("content");
	private final transient UriStack flowDialogStack = new UriStack("flow");
	private transient FlowAction lastNonCorrectingFlowAction = FlowAction.RESET;
	private transient long timestamp;
	/**
	 * Undo log, oldest entry first; executeUndoOperations walks it backwards.
	 */
	private final transient List<UndoOperation> undoOperations = new ArrayList<UndoOperation>();
	private transient boolean flowExitJustConfirmedWithYes = false;
	private UrlWhiteListEntry[] urlWhitelist;

	public MetaData()
	{
		timestamp = System.currentTimeMillis();
	}

	private void addUndoOperation(UndoOperation operation)
	{
		undoOperations.add(operation);
	}

	public void clearFlowDialogStack()
	{
		// clear itself returns the operation that restores the previous contents, and that
		// operation is logged.
		addUndoOperation(flowDialogStack.clear());
	}

	public void clearUndoOperations()
	{
		undoOperations.clear();
	}

	/**
	 * Übernimmt die transienten Felder aus einer anderen Instanz.
	 */
	public void copyTransientFieldsFrom(MetaData other)
	{
		currentFlow = other.currentFlow;
		// The own log is replaced, not extended, by the other instance's operations.
		undoOperations.clear();
		undoOperations.addAll(other.undoOperations);
		contentPagerStack.setUris(other.contentPagerStack.getUris());
		flowDialogStack.setUris(other.flowDialogStack.getUris());
		lastNonCorrectingFlowAction = other.lastNonCorrectingFlowAction;
		flowExitJustConfirmedWithYes = other.flowExitJustConfirmedWithYes;
	}

	public void executeUndoOperations()
	{
		// Newest first, so each step restores the state left by the step before it. For example,
		// after setCurrentFlow(A) and then setCurrentFlow(B) from null, the first undo restores A
		// and the second restores null. The log is not emptied here.
		for (int i = undoOperations.size() - 1; i >= 0; i--)
		{
			undoOperations.get(i).execute();
		}
	}

	public MobileAppFlow findFlowIfNoFlowActive(Uri uri)
	{
		// While a flow is active this returns null even if the Uri would start another flow.
		// Otherwise it returns the first flow, in array order, that has a matching starting point;
		// flows is iterated without a null check.
		if (currentFlow == null)
		{
			for (MobileAppFlow flow : flows)
			{
				if (flow.startsWith(uri))
				{
					return flow;
				}
			}
		}
		return null;
	}

	public Boolean getActiveCouponsAction()
	{
		return activeCouponsAction;
	}

	public CartChangedCookieData getCartChangedCookie()
	{
		return cartChangedCookie;
	}

	public CartUrlData getCartUrl()
	{
		return cartUrl;
	}

	public String[] getColors()
	{
		return colors;
	}

	public UriStack getContentPagerStack()
	{
		return contentPagerStack;
	}

	public MobileAppFlow getCurrentFlow()
	{
		return currentFlow;
	}

	public UriStack getFlowDialogStack()
	{
		return flowDialogStack;
	}

	public String getFooterHtml()
	{
		return footerHtml;
	}

	public FlowAction getLastNonCorrectingFlowAction()
	{
		return lastNonCorrectingFlowAction;
	}

	public MenuData getMenu()
	{
		return menu;
	}

	public Uri getSearchUri(String search)
	{
		return this.search.getSearchUri(search);
	}

	public SuggestData getSuggest()
	{
		return suggest;
	}

	public boolean isFlowExitJustConfirmedWithYes()
	{
		return flowExitJustConfirmedWithYes;
	}

	public boolean isOutdated()
	{
		// 15 * 60 * 1000 = 900000 ms, measured from construction, not from the last use.
		return System.currentTimeMillis() - timestamp > 15 * 60 * 1000;
	}

	public boolean isWhiteListed(Uri uri)
	{
		// Returns true on the first matching entry; an empty whitelist gives false.
		for (UrlWhiteListEntry entry : urlWhitelist)
		{
			if (entry.matches(uri))
			{
				return true;
			}
		}
		return false;
	}

	public void loadContentPagerStack(Uri uri, FlowAction action)
	{
		addUndoOperation(contentPagerStack.load(uri, action));
	}

	public void loadFlowDialogStack(Uri uri, FlowAction action)
	{
		addUndoOperation(flowDialogStack.load(uri, action));
	}

	public void setCurrentFlow(final MobileAppFlow currentFlow)
	{
		// The old flow is captured before being overwritten so the undo operation can restore it.
		final MobileAppFlow previousFlow = this.currentFlow;
		this.currentFlow = currentFlow;
		addUndoOperation(new UndoOperation() {
			@Override
			public void execute()
			{
				MetaData.this.currentFlow = previousFlow;
			}
		});
	}

	public void setFlowExitJustConfirmedWithYes(boolean flowExitJustConfirmedWithYes)
	{
		this.flowExitJustConfirmedWithYes = flowExitJustConfirmedWithYes;
	}

	public void setLastNonCorrectingFlowAction(FlowAction lastNonCorrectingFlowAction)
	{
		this.lastNonCorrectingFlowAction = lastNonCorrectingFlowAction;
	}
}
