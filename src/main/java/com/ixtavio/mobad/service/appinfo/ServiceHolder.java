/*
 * Keeps a single process-wide holder that, once bound to a ServiceInfo and an Availability,
 * forwards text and status queries to them, returning an empty string or false whenever the needed
 * delegate is null.
 */
package com.ixtavio.mobad.service.appinfo;

public class ServiceHolder {
  private static ServiceHolder instance =null;
  private ServiceInfo info;
  private Availability availability;

  public static final ServiceHolder getInstance() {
		if (instance != null) {
			return instance;
		} else {
			// Locking happens only on first creation; the second null check stops two threads that
			// both saw null from each building a holder.
			synchronized (ServiceHolder.class) {
				if (instance == null) {
					instance = new ServiceHolder();
				}
				return instance;
			}
		}

	}

  public interface ServiceInfo{
    /**
     * 获得service的描述文案
     */
    String getTitle();

    /**
     * 获得service的概略文案
     */
    String getSummary();

    /**
     * 该service是否已就绪
     */
    boolean isReady();
  }

  public interface Availability {
    boolean isAvailable();
  }

  private ServiceHolder(){
  }

  /**
   * 获取该Service的描述文案
   */
  public final String getDescription() {
    return info != null ? info.getTitle() : "";
  }

  /**
   * 获取该Service的名称
   */
  public final String getName() {
    // The name is taken from the summary text, not the title, so it always equals getSummary().
    return info == null ? "" : info.getSummary();
  }

  public final String getTitle(){return info == null ? "" : info.getTitle();}

  /**
   * 获取该service的概略文案
   */
  public final String getSummary() {
    return info != null ? info.getSummary() : "";
  }

  /**
   * 当前service是否可用,判断方法由具体对应的service提供
   */
  public final boolean isEnabled() {
    return availability != null && availability.isAvailable();
  }

  /**
   * 当前Service是否就绪,未绑定时返回false
   */
  public final boolean isReady() {
    return info == null ? false : info.isReady();
  }

  /**
   * 绑定具体的service对象及service可用性判断
   */
  public final void bind(final ServiceInfo serviceInfo,
    final Availability availability) {
    // Calling bind again replaces both delegates; passing null makes the queries fall back to
    // empty or false.
    info = serviceInfo;
    this.availability = availability;
  }
}
