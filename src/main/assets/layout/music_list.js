// Shared by the music_list_*.html pages: shows the list that the app injects as _data
// ({pitemds:[...], groupds|tabds:[{name, indices}]}) and sends the tapsonicapp:// commands.
function send(cmd){location.href='tapsonicapp://'+cmd;}
function row(it){
  var f=it.flags||[];
  var s='<a href="tapsonicapp://select?piid='+it.piid+'">'+it.track_nm+' - '+it.artist_nm+'</a> <small>'+it.coupon+' MP</small>';
  if(f.indexOf('premium')>=0&&f.indexOf('purchased')<0) s+=' <a href="tapsonicapp://buy_premium?tiid='+it.tiid+'">Buy</a>';
  return s;
}
function musicList(){
  var d=(typeof _data!='undefined')?_data:{pitemds:[]};
  var groups=d.groupds||d.tabds||[], out='';
  for(var g=0;g<groups.length;g++){
    var idx=groups[g].indices||[];
    out+='<h4>'+groups[g].name+'</h4><ul>';
    for(var i=0;i<idx.length;i++){
      var it=d.pitemds[idx[i]]; if(!it) continue;
      out+='<li'+(i>=10?' class="more'+g+'" style="display:none"':'')+'>'+row(it)+'</li>';
    }
    out+='</ul>';
    if(idx.length>10) out+='<a id="more'+g+'" href="tapsonicapp://more_start?position='+g+'">More</a>';
  }
  document.getElementById('list').innerHTML=out;
  send('ready');
}
// Called by the app after more_start: shows the rest of the group, then reports more_end.
function viewMoreApp(g){
  var e=document.getElementsByClassName('more'+g);
  for(var i=0;i<e.length;i++) e[i].style.display='';
  var m=document.getElementById('more'+g); if(m) m.style.display='none';
  send('more_end');
}
