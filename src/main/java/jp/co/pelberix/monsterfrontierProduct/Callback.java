/*
 * A single-method hook that tasks and restorers run as one unit of work.
 */
package jp.co.pelberix.monsterfrontierProduct;

public abstract interface Callback
{
  public abstract void execute();
}
