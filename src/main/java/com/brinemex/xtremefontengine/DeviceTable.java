/*
 * Holds a device table's values as plain fields that callers set one at a time. The record count,
 * record size and version are stored apart from the record list, and nothing here keeps them in
 * step with it.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class DeviceTable
{
  int version;
  short numOfDeviceRecords;
  int sizeOfDeviceRecord;
  List<DeviceMetrics> deviceRecords;

  public int getSizeOfDeviceRecord()
  {
    return sizeOfDeviceRecord;
  }

  public List<DeviceMetrics> getDeviceRecords()
  {
    return deviceRecords;
  }

  public void setSizeOfDeviceRecord(final int sizeOfDeviceRecord )
  {
    this.sizeOfDeviceRecord = sizeOfDeviceRecord;
  }

  public void setDeviceRecords(final List<DeviceMetrics> deviceRecords )
  {
    this.deviceRecords = deviceRecords;
  }

  /**
   * Starts with an empty list, so getDeviceRecords returns null only after setDeviceRecords has
   * been given null.
   */
  public DeviceTable()
  {
    deviceRecords = new LinkedList<DeviceMetrics>();
  }

  public void setVersion( final int version )
  {
    this.version = version;
  }

  public int getVersion()
  {
    return version;
  }

  public void setNumOfDeviceRecords( final short numOfDeviceRecords )
  {
    this.numOfDeviceRecords = numOfDeviceRecords;
  }

  public short getNumOfDeviceRecords()
  {
    return numOfDeviceRecords;
  }

}
