package contract2;

/**
 * Adds no members to BaseView and only gives views a named contract type.
 */
public interface ViewContract extends BaseView {
}
