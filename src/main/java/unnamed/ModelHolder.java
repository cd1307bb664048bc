package unnamed;

/**
 * Holds a reference to an options menu model.
 */
public final class ModelHolder
{
	/**
	 * Public and mutable: anyone holding this holder sees a reassigned model.
	 */
	public OptionsMenuModel model = null;

	public ModelHolder(OptionsMenuModel model)
	{
		this.model = model;
	}
}
