package customobjects.responces;

/**
 * The "error" object of an experiment assignment response.
 */
public class ABError {
}
