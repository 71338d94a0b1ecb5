// Stand-in for the game's native code behind nsVK's three native callbacks: it prints each call
// and keeps it, as { name, first argument, second argument }, for the host to read.
import java.util.ArrayList;
import java.util.List;

public class nsVKNative extends nsVK
{
	public final List<Object[]> calls = new ArrayList<Object[]>();

	private void Keep(String name, Object first, Object second)
	{
		System.out.println(name + "(" + first + ", " + second + ")");
		calls.add(new Object[] { name, first, second });
	}
	@Override
	public void AuthorizeCallback(Object context, boolean success)
	{
		Keep("AuthorizeCallback", context, success);
	}
	@Override
	public void ReceiveKeyCallback(Object callbackObject, String key)
	{
		Keep("ReceiveKeyCallback", callbackObject, key);
	}
	@Override
	public void RequestCallback(Object context, Object response)
	{
		Keep("RequestCallback", context, response);
	}
}
