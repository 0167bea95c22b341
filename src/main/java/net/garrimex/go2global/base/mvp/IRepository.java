package net.garrimex.go2global.base.mvp;

/**
 * A presenter's data source.
 */
public interface IRepository {
}
