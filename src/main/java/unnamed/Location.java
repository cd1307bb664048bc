/*
 * Wraps a location element of a template and keeps its flags in the element tree. The initial flag
 * lives on the parent's init child, whose ref attribute holds the location id; urgent and
 * committed are marker children, and each setter clears the other first so at most one is present.
 * getUsages walks the document's references to this id and yields the elements using it as source
 * or target.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class Location extends DocumentElement
{
	public Location(TalvitecDocument document)
	{
		super(document, "location");
	}

	public final void setInitial(boolean initial)
	{
		// Only acts on a change, so clearing initial on a non-initial location never removes
		// another location's ref.
		if (isInitial() != initial)
		{
			DocumentElement init = getParentElement().getChildElement("init");

			if (initial)
				init.setAttribute("ref", getId());
			else
				init.removeAttribute("ref");
		}
	}

	public final boolean isInitial()
	{
		return getParentElement().getChildElement("init").getAttribute("ref").equals(getId());
	}

	public final void setUrgent(boolean urgent)
	{
		if (urgent != isUrgent())
			if (urgent)
			{
				setCommitted(false);
				appendChild(getDocument().createElement("urgent"));
			}
			else
				removeChild(getChildElement("urgent"));
	}

	public final void setCommitted(boolean committed)
	{
		if (committed != isCommitted())
			if (committed)
			{
				setUrgent(false);
				appendChild(getDocument().createElement("committed"));
			}
			else
				removeChild(getChildElement("committed"));
	}

	public final boolean isUrgent()
	{
		return getChildElement("urgent") != null;
	}

	public final boolean isCommitted()
	{
		return getChildElement("committed") != null;
	}

	public final void accept(ElementVisitor visitor) throws Exception
	{
		visitor.visitLocation(this);
	}

	public final String getName()
	{
		DocumentElement element = getChildElement("name");

		return element == null ? null : element.getText();
	}
	
	/**
	 * Yields the underlying elements of usages that are SourceElement or TargetElement. Returns
	 * null when there are no usages, and remove does nothing.
	 */
	public final java.util.Iterator getUsages()
	{
		String id = getId();

		final java.util.Collection collection = getDocument().refsOf(id);
		
		if (collection == null)
			return null;
	
		return new java.util.Iterator()
			{
				private java.util.Iterator iterator = collection.iterator();
				private Object nextElement;

				{
					// Primes the first match at construction; next returns the current match and
					// then looks ahead, so after the last element next returns null.
					advance();
				}

				private void advance()
				{
					while (iterator.hasNext())
					{
						Object element = iterator.next();
	
						if ((element instanceof SourceElement) || (element instanceof TargetElement))
						{
							nextElement = ((DocumentElement)element).getParentElement();
							return;
						}
					}

					nextElement = null;
				}

				public final boolean hasNext()
				{
					if (nextElement == null)
						advance();

					return nextElement != null;
				}

				public final Object next()
				{
					Object element = nextElement;

					advance();

					return element;
				}

				public final void remove() { }
			};
	}
		
	public final String getDisplayName()
	{
		// Appends this location's name to the parent's display name; a location without a name
		// child yields a trailing null.
		return super.getDisplayName() + "/" + getName();
	}
}
