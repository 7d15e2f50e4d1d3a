/*
 * Adds a sync flag, an active value and a ralf_id to Entity, and carries them through a Parcel
 * after the parent's fields. The Parcel constructor reads in exactly the order writeToParcel
 * writes, so subclasses call super first in both and then handle their own fields.
 */
package net.lanranor.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AsyncEntity extends Entity implements Parcelable
{
	// Async attributes
	private boolean isSynced;
	private int active;
	private long ralf_id;

	public AsyncEntity(String mode)
	{
		super(mode);
	}

    protected AsyncEntity(Parcel pc)
    {
        super(pc);

        // The boolean travels as one byte: 1 for true, 0 for false.
        isSynced = pc.readByte() != 0;
        active = pc.readInt();
        ralf_id = pc.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        super.writeToParcel(out, i);

        out.writeByte((byte) (isSynced ? 1 : 0));
        out.writeInt(active);
        out.writeLong(ralf_id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean isSynced()
	{
		return this.isSynced;
	}

	public void setSynced(boolean isSynced)
	{
		this.isSynced = isSynced;
	}

	public int getActive()
	{
		return active;
	}

	public void setActive(int active)
	{
		this.active = active;
	}

	public long getRalfId()
	{
		return ralf_id;
	}

	public void setRalfId(long ralf_id)
	{
		this.ralf_id = ralf_id;
	}
}
